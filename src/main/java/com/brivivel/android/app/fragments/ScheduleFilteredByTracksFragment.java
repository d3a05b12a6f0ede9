/*
 * Lists the sessions of one schedule feature, limited to the tracks chosen by the caller and
 * grouped by day. The schedule id and track ids come from the fragment arguments.
 * mDataUpdatesSubject acts as a reload trigger: each emission is switchMapped to a fresh
 * app-config observable, and each config builds a new MergeAdapter for the list. The session
 * adapters report bookmark changes back through onBookmarksNeedInvalidate, which pushes a new
 * trigger and rebuilds the list.
 */
package com.brivivel.android.app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.guide.SessionsAdapter;
import com.brivivel.android.app.annotations.AppStageId;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.guide.SessionFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.features.items.Track;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.repository.HelperRepository;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.widget.controller.base.BaseBookmarkController;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class ScheduleFilteredByTracksFragment extends BaseAppFragment implements Injectable, BaseBookmarkController.OnBookmarksNeedInvalidateListener {

    private static final String PARAM_SCHEDULE_ID = "ScheduleFilteredByTracksFragment.PARAM_SCHEDULE_ID";
    private static final String PARAM_SELECTED_TRACKS = "ScheduleFilteredByTracksFragment.PARAM_SELECTED_TRACKS";

    @Inject HoustonProvider mHoustonProvider;
    @Inject HelperRepository mHelperRepository;
    @AppStageId @Inject String appStageId;

    @InjectView(R.id.list) ListView list;

    private Handler mHandler = new Handler();
    /**
     * The initial null is emitted when the subject is subscribed, so the list loads as soon as the
     * view is created.
     */
    BehaviorSubject<Object> mDataUpdatesSubject = BehaviorSubject.create((Object) null);

    /**
     * The arguments are kept in the Bundle, so showSessions can read them again after the fragment
     * is recreated.
     */
    public static ScheduleFilteredByTracksFragment newInstance(String scheduleID, ArrayList<String> filteredTracksIds){
        Bundle args = new Bundle();
        args.putString(PARAM_SCHEDULE_ID, scheduleID);
        args.putStringArrayList(PARAM_SELECTED_TRACKS, filteredTracksIds);

        ScheduleFilteredByTracksFragment fragment = new ScheduleFilteredByTracksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // switchMap drops the previous config subscription on each trigger, so only the latest
        // load feeds showSessions.
        unsubscrubeOnDestroyView(
                mDataUpdatesSubject.switchMap(this::loadAppConfig)
                .subscribe(this::showSessions));
    }

    private Observable<AppStageConfig> loadAppConfig(Object o) {
        return mHoustonProvider.getApplicationConfig();
    }

    private void showSessions(AppStageConfig appStageConfig) {
        ArrayList<String> selectedTracks = getArguments().getStringArrayList(PARAM_SELECTED_TRACKS);
        String scheduleID = getArguments().getString(PARAM_SCHEDULE_ID);

        // Assumes the feature with this id is a ScheduleFeature; any other type throws
        // ClassCastException.
        ScheduleFeature feature = (ScheduleFeature) appStageConfig.data.getFeatureById(scheduleID);

        //keep only the selected tracks of the current schedule, sorted by title
        ArrayList<Track> tracks = new ArrayList<>();
        // Selected ids that are not among this schedule's tracks are ignored.
        for (Track track : feature.tracks){
            if (selectedTracks.contains(track.id)) {
                tracks.add(track);
            }
        }
        Collections.sort(tracks, ScheduleFilteredByTracksFragment::compareTracksByTitle);

        MergeAdapter adapter = new MergeAdapter();

        //sessions
        for ( Day day : feature.days ){
            final List<Session> sessions = new ArrayList<>();

            // Sessions are ordered by track title and then by their order in the day; a session
            // tagged with two selected tracks is added once for each.
            for (Track t : tracks) {
                for (Session s : day.sessions) {
                    if (s.track.contains(t.id))
                        sessions.add(s);
                }
            }

            // Days with no matching session get neither a title nor an adapter.
            if (sessions.isEmpty()){
                continue;
            }

            View titleView = generateTitle(day.getPageTitle(getActivity()));
            adapter.addView(titleView);

            final SessionsAdapter sessionsAdapter = new SessionsAdapter(getActivity(), sessions, appStageId,
                    SessionsAdapter.Mode.SCHEDULE_FEATURE, mHelperRepository);
            sessionsAdapter.setOnItemClickListener(this::openSession);
            sessionsAdapter.setOnBookmarksNeedInvalidateListener(this);

            adapter.addAdapter(sessionsAdapter);
        }

        list.setAdapter(adapter);
    }

    /**
     * String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
     */
    private static int compareTracksByTitle(Track o1, Track o2) {
        return o1.title.compareTo(o2.title);
    }

    private void openSession(Session session) {
        getBaseActivity().switchContent(SessionFragment.newInstance(session.id));
    }

    @Override
    public void onBookmarksNeedInvalidate() {
        // Triggers a reload from the app config and a full rebuild of the list.
        mDataUpdatesSubject.onNext(null);
    }
}
