/*
 * Builds the adapter for a sponsors feature from the sponsors, the activity's helper repository
 * and its stage id. A tap shows the sponsor's details.
 */
package com.brivivel.android.app.fragments.guide;

import android.widget.ListAdapter;

import com.brivivel.android.app.adapters.guide.SponsorsAdapter;
import com.brivivel.android.app.fragments.base.AbstractFeatureFragment;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;

/**
 * The sponsors of a sponsors feature; a tap shows the sponsor's description and link.
 */
public class SponsorsFragment extends AbstractFeatureFragment<SponsorsFeature> {

    @Override
    protected ListAdapter createAdapter(SponsorsFeature feature) {
        SponsorsAdapter adapter = new SponsorsAdapter(getActivity(), feature.items,
                getBaseActivity().getHelperRepository(), getBaseActivity().getAppStageID());
        // The inherited join merges the description and the URL into one text before it reaches
        // showDetails.
        adapter.setOnItemClickListener(sponsor -> showDetails(sponsor.name, join(sponsor.description, sponsor.url)));
        return adapter;
    }
}
