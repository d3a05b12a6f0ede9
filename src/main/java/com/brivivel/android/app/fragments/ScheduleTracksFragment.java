/*
 * Builds the track filter screen on CheckListFragment for one schedule. collectItems lists the
 * schedule's tracks, every track starts checked, and show opens ScheduleFilteredByTracksFragment
 * with the schedule id and the ids that are still checked.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;

import com.brivivel.android.app.fragments.base.CheckListFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Track;
import com.brivivel.android.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of a schedule to check (all at first); "Show" opens the sessions of the checked ones.
 */
public class ScheduleTracksFragment extends CheckListFragment {

    /**
     * Set by newInstance and read both when collecting tracks and when showing the result.
     */
    private static final String PARAM_SCHEDULE_ID = "ScheduleTracksFragment.PARAM_SCHEDULE_ID";

    public static ScheduleTracksFragment newInstance(String scheduleId) {
        ScheduleTracksFragment fragment = new ScheduleTracksFragment();
        fragment.setArguments(Utils.fromStringPair(PARAM_SCHEDULE_ID, scheduleId));
        return fragment;
    }

    @Override
    protected void collectItems(AppStageConfig config, List<String> ids, List<String> names) {
        // The cast assumes the id names a ScheduleFeature. A missing feature or null tracks give
        // an empty list.
        ScheduleFeature feature = (ScheduleFeature) config.data.getFeatureById(getArguments().getString(PARAM_SCHEDULE_ID));
        if (feature != null && feature.tracks != null) {
            for (Track track : feature.tracks) {
                // Ids and titles are added together, so each position in both lists is the same
                // track.
                ids.add(track.id);
                names.add(track.title);
            }
        }
    }

    @Override
    protected boolean isCheckedAtFirst(String id) {
        // The screen keeps no earlier choice, so it starts with all tracks checked each time.
        return true;
    }

    @Override
    protected void show(ArrayList<String> checkedIds) {
        // The checked ids go on unchanged, together with the same schedule id.
        getBaseActivity().switchContent(ScheduleFilteredByTracksFragment.newInstance(
                getArguments().getString(PARAM_SCHEDULE_ID), checkedIds));
    }

    @Override
    public String getTitle(Context context) {
        return "Tracks";
    }
}
