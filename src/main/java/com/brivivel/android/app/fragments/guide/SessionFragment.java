/*
 * Shows one schedule session, picked by id from the stage config. The session id travels in the
 * fragment arguments. Once the view exists, the fragment subscribes to the application config, and
 * each config it receives starts a new search through every schedule feature. The first matching
 * session is shown together with its feature's track list. If no session matches, only the title
 * line says so.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.features.items.Track;
import com.brivivel.android.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.android.observables.AndroidObservable;

/**
 * One session of the stage's schedules: title, time, tracks and description.
 */
public class SessionFragment extends BaseAppFragment {

    private static final String SESSION_ID = "SessionFragment.SESSION_ID";

    @InjectView(R.id.session_title) TextView mTitle;
    @InjectView(R.id.session_time) TextView mTime;
    @InjectView(R.id.session_track) TextView mTrack;
    @InjectView(R.id.session_description) TextView mDescription;

    public static SessionFragment newInstance(String sessionId) {
        SessionFragment fragment = new SessionFragment();
        fragment.setArguments(Utils.fromStringPair(SESSION_ID, sessionId));
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_session;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subscription is handed to unsubscrubeOnDestroyView, so its lifetime ends with the
        // view that showSession writes to.
        unsubscrubeOnDestroyView(AndroidObservable.bindFragment(this,
                getBaseActivity().getHoustonProvider().getApplicationConfig())
                .subscribe(this::showSession));
    }

    private void showSession(AppStageConfig config) {
        String sessionId = getArguments().getString(SESSION_ID);
        for (ScheduleFeature feature : config.data.getFeaturesByClass(ScheduleFeature.class)) {
            // A schedule without days is skipped, so the search goes on to the next one.
            if (feature.days == null) {
                continue;
            }
            for (Day day : feature.days) {
                for (Session session : day.sessions) {
                    // The search stops at the first id match across all schedules, so a duplicate
                    // id in a later feature is never shown.
                    if (session.id.equals(sessionId)) {
                        show(session, feature.tracks);
                        return;
                    }
                }
            }
        }
        // Reached only when no schedule holds the id. The time, track and description views keep
        // their layout defaults.
        mTitle.setText("Session not found");
    }

    private void show(Session session, List<Track> tracks) {
        mTitle.setText(session.title);
        // Without a start time the time view keeps its layout default, and an end time alone is
        // never shown.
        if (session.startTime != null) {
            String time = new SimpleDateFormat("EEE, MMM d, HH:mm").format(session.startTime);
            if (session.endTime != null) {
                // The end time only adds " - HH:mm", for example " - 10:15", with no day of its
                // own.
                time += " - " + new SimpleDateFormat("HH:mm").format(session.endTime);
            }
            mTime.setText(time);
        }
        List<String> names = new ArrayList<>();
        if (tracks != null && session.track != null) {
            for (Track track : tracks) {
                // Names come out in the order of the feature's track list, not in the order of
                // session.track.
                if (session.track.contains(track.id)) {
                    names.add(track.title);
                }
            }
        }
        // With no tracks, or none that match, the joined string is empty, and setValueOrHide gets
        // that empty text.
        Utils.setValueOrHide(TextUtils.join(", ", names), mTrack);
        Utils.setValueOrHide(session.description, mDescription);
    }

    @Override
    public String getTitle(Context context) {
        return "Session";
    }
}
