/*
 * Shows one day of a schedule feature as a list of sessions, either all of them or only those in
 * the user's personal schedule, as chosen by a fragment argument. A BehaviorSubject acts as a
 * reload trigger: its first emission and each bookmark invalidation restart a chain that fetches
 * the app config, looks up the feature on the main thread, builds the list adapter on an io thread
 * and shows it on the main thread. The feature id and the day id both come from the fragment
 * arguments. A missing feature, a missing day or an empty session list ends the chain in
 * showError.
 */
package com.brivivel.android.app.fragments.guide;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.guide.SessionsAdapter;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.base.BaseQueryFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.DataUtils;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.brivivel.android.app.widget.controller.base.BaseBookmarkController;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

public class ScheduleDayFragment extends BaseQueryFragment implements Injectable,
        SwipeRefreshLayout.OnRefreshListener,
        BaseBookmarkController.OnBookmarksNeedInvalidateListener {

    public static final String PARAM_IS_MY_SCHEDULE = "ScheduleDayFragment.PARAM_IS_MY_SCHEDULE";

    /**
     * Seeded with null so that subscribing in onViewCreated emits at once and starts the first
     * load without any explicit call.
     */
    private BehaviorSubject<Object> mDataUpdatesSubject = BehaviorSubject.create((Object) null);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        // switchMap drops the config subscription of an earlier trigger when a new one arrives, so
        // only the latest rebuild reaches the list; the observeOn steps keep the feature lookup,
        // which may navigate, on the main thread and adapter building off it.
        unsubscrubeOnDestroyView(
                mDataUpdatesSubject
                        .switchMap(this::bindApplicationConfig)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(this::getScheduleFeature)
                        .observeOn(Schedulers.io())
                        .map(this::createSessionsAdapter)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showAdapter, this::showError));
    }

    /**
     * The trigger value is ignored; it only restarts the config fetch, whose emissions are tied to
     * this fragment through bindFragment.
     */
    private Observable<AppStageConfig> bindApplicationConfig(Object trigger) {
        return AndroidObservable.bindFragment(this, getBaseActivity().getHoustonProvider().getApplicationConfig());
    }

    private ScheduleFeature getScheduleFeature(AppStageConfig config) {
        ScheduleFeature feature = (ScheduleFeature) config.data.getFeatureById(
                getArguments().getString(PARAM_FEATURE_ID));

        // Navigates to the timeline and then throws, so the chain stops in showError instead of
        // building an empty list.
        if (feature == null) {
            getBaseActivity().switchContent(new TimeLineFragment(), Source.FRAGMENT, true, false);
            throw new IllegalStateException("feature == null: " +
                    getArguments().getString(PARAM_FEATURE_ID));
        }

        return feature;
    }

    /**
     * Finds the day by linear search on its id, filters its sessions by mode, colours them by
     * track and groups them. With one group it returns a single SessionsAdapter and does no
     * sorting of its own. With several groups it returns a MergeAdapter in which a title view
     * precedes each group's sessions, sorted by start time; for example, groups "A" and "B" give
     * title A, A's sessions, title B, B's sessions.
     */
    private BaseAdapter createSessionsAdapter(ScheduleFeature feature) {
        String id = getArguments().getString(PARAM_ARG);
        Day day = null;
        for (Day d : feature.days) {
            if (d.id.equals(id)) {
                day = d;
                break;
            }
        }
        if (day == null) {
            throw new IllegalStateException("feature == null: " +
                    getArguments().getString(PARAM_FEATURE_ID));
        }

        List<Session> sessions = new ArrayList<>();
        boolean isMySchedule = getArguments().getBoolean(PARAM_IS_MY_SCHEDULE, false);
        for (Session s : day.sessions) {
            if (isMySchedule) {
                if (getBaseActivity().getBriefcaseHelper().isInMySchedule(s)) {
                    sessions.add(s);
                }
            } else {
                sessions.add(s);
            }
        }
        // In my-schedule mode a day with no bookmarked sessions lands here, so the user sees the
        // error state rather than a blank list.
        if (sessions.isEmpty()) {
            throw new IllegalStateException("sessions.isEmpty()");
        }
        for (Session session : sessions) {
            DataUtils.setupTrackColor(feature.tracks, session);
        }

        DataUtils.SortedData groupedData = DataUtils.sortSessions(
                getActivity(), sessions, feature);

        if (groupedData.groups.size() == 1) {
            // simple case: only one group
            SessionsAdapter adapter = new SessionsAdapter(getActivity(),
                    (List<Session>) groupedData.data.get(groupedData.groups.get(0)),
                    getBaseActivity().getAppStageID(), SessionsAdapter.Mode.SCHEDULE_FEATURE,
                    getBaseActivity().getHelperRepository());
            adapter.setOnItemClickListener(this::openSession);
            adapter.setOnBookmarksNeedInvalidateListener(this);

            return adapter;
        } else {
            MergeAdapter adapter = new MergeAdapter();
            SessionsAdapter sessionsAdapter;
            List<Session> sessionsData;
            for (Object group : groupedData.groups) {
                String groupName = (String) group;
                sessionsData = (List<Session>) groupedData.data.get(groupName);
                // Sorts the list held in groupedData in place.
                Collections.sort(sessionsData, ScheduleDayFragment::compareSessions);

                sessionsAdapter = new SessionsAdapter(getActivity(), sessionsData,
                        getBaseActivity().getAppStageID(), SessionsAdapter.Mode.SCHEDULE_FEATURE,
                        getBaseActivity().getHelperRepository());
                sessionsAdapter.setOnItemClickListener(this::openMergedSession);
                sessionsAdapter.setOnBookmarksNeedInvalidateListener(this);

                // false marks the title row as not enabled in the MergeAdapter, so it cannot be
                // selected like a session row.
                adapter.addView(generateTitle(groupName), false);
                adapter.addAdapter(sessionsAdapter);
            }

            return adapter;
        }
    }

    private void openSession(Session session) {
        getBaseActivity().switchContent(SessionFragment.newInstance(session.id));
    }

    private static Integer compareStartTimes(Session o1, Session o2) {
        return o1.startTime.compareTo(o2.startTime);
    }

    // falls back to 0 when a start time is missing
    private static int compareSessions(Session o1, Session o2) {
        return Utils.nullSafe(() -> compareStartTimes(o1, o2), 0);
    }


    private void openMergedSession(Session s) {
        getBaseActivity().switchContent(SessionFragment.newInstance(s.id));
    }

    private void showAdapter(BaseAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * After an error the Rx chain has terminated, so later bookmark invalidations no longer
     * rebuild this list.
     */
    private void showError(Throwable throwable) {
        Log.e("ERROR", "ERROR", throwable);
        mProgressLayout.switchState(ProgressLayout.State.ERROR, "Empty");
    }

    @Override
    public void onRefresh() {
        // The swipe gesture only clears the spinner; it does not push a new trigger.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_query;
    }

    @Override
    public void onBookmarksNeedInvalidate() {
        // Pushing a value restarts the whole chain, so a bookmark change re-filters my-schedule
        // mode and rebuilds the adapters.
        mDataUpdatesSubject.onNext(null);
    }

}
