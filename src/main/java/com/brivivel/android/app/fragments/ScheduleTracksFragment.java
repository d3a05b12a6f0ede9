package com.brivivel.android.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Track;
import com.brivivel.android.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.android.observables.AndroidObservable;

/**
 * The tracks of a schedule to check (all at first); "Show" opens the sessions of the checked ones.
 */
public class ScheduleTracksFragment extends BaseAppFragment {

    private static final String PARAM_SCHEDULE_ID = "ScheduleTracksFragment.PARAM_SCHEDULE_ID";

    @InjectView(R.id.list)
    ListView mListView;

    private final List<Track> mTracks = new ArrayList<>();

    public static ScheduleTracksFragment newInstance(String scheduleId) {
        ScheduleTracksFragment fragment = new ScheduleTracksFragment();
        fragment.setArguments(Utils.fromStringPair(PARAM_SCHEDULE_ID, scheduleId));
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_check_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        unsubscrubeOnDestroyView(AndroidObservable.bindFragment(this, getBaseActivity().getHoustonProvider().getApplicationConfig())
                .subscribe(this::showTracks));
    }

    private void showTracks(AppStageConfig config) {
        ScheduleFeature feature = (ScheduleFeature) config.data.getFeatureById(getArguments().getString(PARAM_SCHEDULE_ID));
        mTracks.clear();
        List<String> titles = new ArrayList<>();
        if (feature != null && feature.tracks != null) {
            for (Track track : feature.tracks) {
                mTracks.add(track);
                titles.add(track.title);
            }
        }
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, titles));
        for (int i = 0; i < mTracks.size(); i++) {
            mListView.setItemChecked(i, true);
        }
    }

    @OnClick(R.id.show_button)
    void onShowClick() {
        ArrayList<String> checked = new ArrayList<>();
        SparseBooleanArray positions = mListView.getCheckedItemPositions();
        for (int i = 0; i < mTracks.size(); i++) {
            if (positions.get(i)) {
                checked.add(mTracks.get(i).id);
            }
        }
        getBaseActivity().switchContent(ScheduleFilteredByTracksFragment.newInstance(
                getArguments().getString(PARAM_SCHEDULE_ID), checked));
    }

    @Override
    public String getTitle(Context context) {
        return "Tracks";
    }
}
