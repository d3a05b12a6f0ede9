/*
 * Lists an exhibitors feature with ExhibitorsAdapter; a tap shows the exhibitor's name in an
 * alert, with its description and URL.
 */
package com.brivivel.android.app.fragments.guide;

import android.widget.ListAdapter;

import com.brivivel.android.app.adapters.guide.ExhibitorsAdapter;
import com.brivivel.android.app.fragments.base.AbstractFeatureFragment;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;

/**
 * The exhibitors of an exhibitors feature; a tap shows the exhibitor's description and link.
 */
public class ExhibitorsFragment extends AbstractFeatureFragment<ExhibitorsFeature> {

    @Override
    protected ListAdapter createAdapter(ExhibitorsFeature feature) {
        ExhibitorsAdapter adapter = new ExhibitorsAdapter(getActivity(), feature.items,
                getBaseActivity().getHelperRepository(), getBaseActivity().getAppStageID());
        // join skips empty parts; for example, an exhibitor with a URL but no description shows
        // only the URL under the name.
        adapter.setOnItemClickListener(exhibitor -> showDetails(exhibitor.name, join(exhibitor.description, exhibitor.url)));
        return adapter;
    }
}
