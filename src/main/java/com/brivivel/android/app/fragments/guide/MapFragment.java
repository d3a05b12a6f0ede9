/*
 * Shows a map feature as a static map image above a list of places. Each time the group filter
 * changes, the places of the chosen groups are picked, listed, counted in the summary and marked
 * on a map image whose address is built by Utils.StatiGoogleMapBuilder and loaded with Picasso.
 */
package com.brivivel.android.app.fragments.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.guide.PlacesAdapter;
import com.brivivel.android.app.fragments.base.BaseMapFragment;
import com.brivivel.android.app.model.features.items.Group;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A map feature: the static map image of the shown groups' places above those places as a list.
 */
public class MapFragment extends BaseMapFragment {

    @InjectView(R.id.map_image)
    ImageView mMapImage;
    @InjectView(R.id.list)
    ListView mListView;
    @InjectView(R.id.empty)
    View mEmptyView;
    @InjectView(R.id.map_summary)
    TextView mSummary;

    /**
     * The feature id and title go in as arguments; the map data itself comes through
     * BaseMapFragment.
     */
    public static MapFragment newInstance(String featureId, String title) {
        Bundle args = new Bundle();
        args.putString(PARAM_FEATURE_ID, featureId);
        args.putString(PARAM_FEATURE_TITLE, title);

        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_map;
    }

    @Override
    protected boolean isList() {
        return true;
    }

    /**
     * Set once the feature is ready, so an empty filter shows the empty view and not a blank list.
     */
    @Override
    protected void onFeatureInitialized() {
        mListView.setEmptyView(mEmptyView);
    }

    @Override
    protected void onFilterUpdated(List<Group> groups) {
        // A set of group ids makes each place's group check a lookup instead of a scan of the
        // groups.
        Set<String> groupIds = new HashSet<>();
        for (Group group : groups) {
            groupIds.add(group.id);
        }
        List<Place> places = new ArrayList<>();
        // A map with no places gives an empty list and a map with no markers.
        if (mMapFeature.places != null) {
            for (Place place : mMapFeature.places) {
                // Only places whose group was passed in are kept. For example, with groups A and B
                // and places in A, C and B, two places remain and the summary shows 2 and 2.
                if (groupIds.contains(place.groupId)) {
                    places.add(place);
                }
            }
        }
        mListView.setAdapter(new PlacesAdapter(getActivity(), places,
                getBaseActivity().getHelperRepository(), getBaseActivity().getAppStageID()));
        mSummary.setText(getString(R.string.screens_map_summary, places.size(), groups.size()));

        Utils.StatiGoogleMapBuilder builder = Utils.StatiGoogleMapBuilder.create(
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDimensionPixelSize(R.dimen.timeline_map_height), 2);
        // A fixed zoom is set only for a single place; with more or no places, the builder gets no
        // zoom.
        if (places.size() == 1) {
            builder = builder.zoom(13);
        }
        for (Place place : places) {
            builder = builder.addMarker(place.lat, place.lng);
        }
        Picasso.with(getActivity()).load(builder.build()).into(mMapImage);
    }
}
