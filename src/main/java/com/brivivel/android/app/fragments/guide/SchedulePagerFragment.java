/*
 * Pages through the days of a schedule feature, in full mode or in "my schedule" mode chosen by a
 * fragment argument. When the app config arrives it copies the feature, keeping only days that
 * still have sessions (in my-schedule mode only those the user added), and gives the copy to
 * SchedulePagerAdapter; if nothing is left, an empty message replaces the pager. Two buttons
 * switch modes by replacing this fragment with a new instance in the other mode. The unfiltered
 * feature is kept for the options menu, which offers a track filter only for multi-track features
 * that have tracks.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.pager.SchedulePagerAdapter;
import com.brivivel.android.app.fragments.ScheduleTracksFragment;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.observables.AndroidObservable;

import timber.log.Timber;

public class SchedulePagerFragment extends PagerFragment<Day, ScheduleFeature> {
    @InjectView(R.id.pager_navigator)
    View pagerNavigator;

    /**
     * Does nothing if already in full mode. When launched from the guide, this fragment is popped
     * first and the replacement is marked with Utils.launchedFromGuide, so a later mode switch
     * takes the same path.
     */
    @OnClick(R.id.map_button)
    public void onFullScheduleClick() {
        if (!isMySchedule()) return;
        if (isLaunchedFromGuide()) {
            getBaseActivity().onBackPressed();
            SchedulePagerFragment fragment = newInstance(
                    getArguments().getString(PARAM_FEATURE_ID),
                    getArguments().getString(PARAM_FEATURE_TITLE),
                    false);
            Utils.launchedFromGuide(fragment);
            getBaseActivity().switchContent(fragment);
        } else {
            getBaseActivity().switchContent(newInstance(
                            getArguments().getString(PARAM_FEATURE_ID),
                            getArguments().getString(PARAM_FEATURE_TITLE),
                            false),
                    false, false);
        }
    }

    @OnClick(R.id.list_button)
    public void onMyScheduleClick() {
        // Mirror of onFullScheduleClick: ignored in my-schedule mode, otherwise opens a
        // my-schedule instance the same way.
        if (isMySchedule()) return;
        if (isLaunchedFromGuide()) {
            getBaseActivity().onBackPressed();
            SchedulePagerFragment fragment = newInstance(
                    getArguments().getString(PARAM_FEATURE_ID),
                    getArguments().getString(PARAM_FEATURE_TITLE),
                    true);
            Utils.launchedFromGuide(fragment);
            getBaseActivity().switchContent(fragment);
        } else {
            getBaseActivity().switchContent(newInstance(
                            getArguments().getString(PARAM_FEATURE_ID),
                            getArguments().getString(PARAM_FEATURE_TITLE),
                            true),
                    false, false);
        }
    }

    @InjectView(R.id.map_button)
    TextView fullScheduleButton;
    @InjectView(R.id.list_button)
    TextView myScheduleButton;

    @InjectView(R.id.empty)
    View empty;
    @InjectView(R.id.empty_text)
    TextView emptyText;

    @Inject
    SharedPreferences mPreferences;

    /**
     * A key separate from ScheduleDayFragment's public one; the mode reaches the day pages through
     * the SchedulePagerAdapter constructor.
     */
    private static final String PARAM_IS_MY_SCHEDULE = "SchedulePagerFragment.PARAM_IS_MY_SCHEDULE";

    /**
     * The unfiltered feature from the latest config; null until config loads or when the id is not
     * found, which keeps the filter item hidden.
     */
    private ScheduleFeature mScheduleFeature;

    /**
     * Defaults to full-schedule mode.
     */
    public static SchedulePagerFragment newInstance(Feature feature) {
        return newInstance(feature.id, feature.name);
    }

    public static SchedulePagerFragment newInstance(String featureId, String featureTitle) {
        return newInstance(featureId, featureTitle, false);
    }

    public static SchedulePagerFragment newInstance(String id, String title, boolean isMySchedule) {
        Bundle args = new Bundle();
        args.putString(PARAM_FEATURE_ID, id);
        args.putString(PARAM_FEATURE_TITLE, title);
        args.putBoolean(PARAM_IS_MY_SCHEDULE, isMySchedule);

        SchedulePagerFragment fragment = new SchedulePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.schedule_pager;
    }

    private boolean isMySchedule() {
        // Bundle.getBoolean returns false when the key is absent, so instances built without it
        // act as full schedule.
        return getArguments().getBoolean(PARAM_IS_MY_SCHEDULE);
    }

    @Override
    protected void bindView() {
        fullScheduleButton.setText("Full Schedule");
        myScheduleButton.setText("My Schedule");
        // The two background colours swap between the buttons depending on the mode.
        if (isMySchedule()) {
            fullScheduleButton.setBackgroundColor(0xFF474747);
            myScheduleButton.setBackgroundColor(0xFF616161);
        } else {
            fullScheduleButton.setBackgroundColor(0xFF616161);
            myScheduleButton.setBackgroundColor(0xFF474747);
        }

        // Every config emission reruns onApplicationConfigLoaded and builds a fresh pager adapter;
        // the subscription is released with the view.
        unsubscrubeOnDestroyView(AndroidObservable.bindFragment(this, mHoustonProvider.getApplicationConfig())
                .subscribe(this::onApplicationConfigLoaded));
    }

    private void onApplicationConfigLoaded(AppStageConfig config) {
        ScheduleFeature feature = (ScheduleFeature) config.data.getFeatureById(getArguments().getString(PARAM_FEATURE_ID));

        mScheduleFeature = feature;
        // Invalidated before the null check so onPrepareOptionsMenu reads the new value in both
        // branches.
        getBaseActivity().supportInvalidateOptionsMenu();
        if (feature == null) {
            getBaseActivity().switchContent(TimeLineFragment.newInstance(), Source.FRAGMENT, true, false);
        } else {
            // Filtering works on a copy so the shared config object is not changed. The copy gets
            // new Day objects and session lists but reuses the Session objects and tracks, and
            // takes no settings; the menu reads those from mScheduleFeature.
            ScheduleFeature originalFeature = feature;
            feature = new ScheduleFeature();
            feature.tracks = originalFeature.tracks;
            feature.days = new ArrayList<>();
            feature.id = originalFeature.id;

            if (originalFeature.days != null && !originalFeature.days.isEmpty()) {
                List<Session> sessions;
                Day newDay;
                for (Day d : originalFeature.days) {
                    sessions = new ArrayList<>();
                    for (Session s : d.sessions) {
                        if (isMySchedule()) {
                            if (getBaseActivity().getBriefcaseHelper().isInMySchedule(s)) {
                                sessions.add(s);
                            }
                        } else {
                            sessions.add(s);
                        }
                    }

                    // Days left empty are dropped; e.g. in my-schedule mode, Mon with 3 sessions
                    // and none added plus Tue with 2 sessions and 1 added gives one page, Tue with
                    // that 1 session.
                    if (!sessions.isEmpty()) {
                        newDay = new Day();
                        newDay.id = d.id;
                        newDay.date = d.date;
                        newDay.title = d.title;
                        newDay.sessions = sessions;

                        feature.days.add(newDay);
                    }
                }

                SchedulePagerAdapter adapter = new SchedulePagerAdapter(getActivity(), getChildFragmentManager(),
                        feature, isMySchedule());
                // The empty-state check goes through getItems() of the filtered copy, not of the
                // config feature.
                if (feature.getItems() == null || feature.getItems().isEmpty()) {
                    empty.setVisibility(View.VISIBLE);
                    pagerNavigator.setVisibility(View.GONE);
                    emptyText.setText(isMySchedule() ? "You haven't added any sessions\nto your schedule yet." : "No schedule");
                } else {

                    Timber.d("getCount(): " + adapter.getCount());

                    empty.setVisibility(View.GONE);
                    pagerNavigator.setVisibility(View.VISIBLE);
                    mViewPager.setOffscreenPageLimit(0);
                    mViewPager.setAdapter(adapter);
                    mViewPager.getAdapter().notifyDataSetChanged();
                }
            } else {
                // Reached when the config feature has no days at all; it shows the same message as
                // an empty filtered result.
                empty.setVisibility(View.VISIBLE);
                pagerNavigator.setVisibility(View.GONE);
                emptyText.setText(isMySchedule() ? "You haven't added any sessions\nto your schedule yet." : "No schedule");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // All conditions must hold, so the item stays hidden until config loads and for
        // single-track features.
        boolean visible = mScheduleFeature != null && mScheduleFeature.settings != null &&
                mScheduleFeature.settings.multiTrack && mScheduleFeature.tracks != null && !mScheduleFeature.tracks.isEmpty();
        menu.findItem(R.id.menu_filter).setVisible(visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filter:
                // Only reachable while the item is visible, which requires mScheduleFeature to be
                // non-null.
                ScheduleTracksFragment fragment = ScheduleTracksFragment.newInstance(mScheduleFeature.id);
                getBaseActivity().switchContent(fragment);
                break;
        }
        // The base class still sees every selection, including the filter item, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
