/*
 * Builds the adapter for a speakers feature from the speakers, the activity's helper repository
 * and its stage id. A tap passes the speaker's name and description to showDetails.
 */
package com.brivivel.android.app.fragments.guide;

import android.widget.ListAdapter;

import com.brivivel.android.app.adapters.guide.SpeakersAdapter;
import com.brivivel.android.app.fragments.base.AbstractFeatureFragment;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;

/**
 * The speakers of a speakers feature; a tap shows the speaker's description.
 */
public class SpeakersFragment extends AbstractFeatureFragment<SpeakersFeature> {

    @Override
    protected ListAdapter createAdapter(SpeakersFeature feature) {
        SpeakersAdapter adapter = new SpeakersAdapter(getActivity(), feature.items,
                getBaseActivity().getHelperRepository(), getBaseActivity().getAppStageID());
        adapter.setOnItemClickListener(speaker -> showDetails(speaker.name, speaker.description));
        return adapter;
    }
}
