/*
 * Builds the map filter screen on CheckListFragment. collectItems lists the map feature's groups,
 * isCheckedAtFirst checks them from the arguments, and show opens MapFragment limited to the
 * groups checked. The feature id and title go through the arguments, so the map gets the same
 * ones.
 */
package com.brivivel.android.app.fragments;

import android.os.Bundle;

import com.brivivel.android.app.fragments.base.BaseMapFragment;
import com.brivivel.android.app.fragments.base.CheckListFragment;
import com.brivivel.android.app.fragments.guide.MapFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.items.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of a map feature to check; "Show" opens the map of the checked groups.
 */
public class MapFiltersFragment extends CheckListFragment {

    /**
     * Read by collectItems and show; the feature must be a MapFeature.
     */
    private static final String PARAM_FEATURE_ID = "MapFiltersFragment.PARAM_FEATURE_ID";
    /**
     * A null value here means every group starts checked.
     */
    private static final String PARAM_SELECTED_GROUPS = "MapFiltersFragment.PARAM_SELECTED_GROUPS";

    /**
     * selectedGroups: the groups checked at first (null: all). isList is not needed: the map
     * screen always lists its places.
     */
    public static MapFiltersFragment newInstance(String featureId, String title, ArrayList<String> selectedGroups,
                                                 boolean isList) {
        Bundle args = new Bundle();
        args.putString(PARAM_FEATURE_ID, featureId);
        // PARAM_TITLE is the parent's key, and show reads it again for the map's title.
        args.putString(PARAM_TITLE, title);
        args.putStringArrayList(PARAM_SELECTED_GROUPS, selectedGroups);

        MapFiltersFragment fragment = new MapFiltersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void collectItems(AppStageConfig config, List<String> ids, List<String> names) {
        // The cast assumes this id names a MapFeature. A missing feature or null groups leave both
        // lists empty.
        MapFeature feature = (MapFeature) config.data.getFeatureById(getArguments().getString(PARAM_FEATURE_ID));
        if (feature != null && feature.groups != null) {
            for (Group group : feature.groups) {
                // ids and names grow together, so index i in both lists means the same group.
                ids.add(group.id);
                names.add(group.name);
            }
        }
    }

    @Override
    protected boolean isCheckedAtFirst(String id) {
        ArrayList<String> selected = getArguments().getStringArrayList(PARAM_SELECTED_GROUPS);
        // For example, with groups a and b and selected ["a"], a starts checked and b does not;
        // with null both do.
        return selected == null || selected.contains(id);
    }

    @Override
    protected void show(ArrayList<String> checkedIds) {
        MapFragment fragment = MapFragment.newInstance(getArguments().getString(PARAM_FEATURE_ID),
                getArguments().getString(PARAM_TITLE));
        // Added to the arguments that newInstance set, before the fragment is shown, so
        // MapFragment reads them when it starts.
        fragment.getArguments().putStringArrayList(BaseMapFragment.PARAM_SELETECTED_GROUPS, checkedIds);
        getBaseActivity().switchContent(fragment);
    }
}
