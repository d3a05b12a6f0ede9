/*
 * Groups lists for sectioned display: events into upcoming and past, sessions into one group or
 * one per track, each result a SortedData whose groups list fixes the section order. Both sorters
 * copy the input, sort it by date with nulls last through compareDates, then add items group by
 * group, so items inside a group stay in date order.
 */
package com.brivivel.android.app.utils;

import android.content.Context;

import com.brivivel.android.app.R;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.features.items.Track;
import com.brivivel.android.app.providers.ReactiveDataFacade.EventCardTuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataUtils {

    /** Titled groups, in display order, and the items of each. */
    public static class SortedData<K, V> {
        public List<K> groups = new ArrayList<>();
        public Map<K, List<V>> data = new HashMap<>();

        /**
         * The first item of a group puts its key into groups, so sections appear in the order
         * their first item was added; data, a HashMap, keeps no order of its own.
         */
        private void add(K group, V item) {
            if (!data.containsKey(group)) {
                groups.add(group);
                data.put(group, new ArrayList<>());
            }
            data.get(group).add(item);
        }
    }

    /**
     * Upcoming events (not yet ended), soonest first, then past events, latest first. A missing
     * date counts as upcoming and sorts last.
     */
    public static SortedData<String, EventCardTuple> sortEvents(Context context, List<EventCardTuple> tuples) {
        List<EventCardTuple> sorted = new ArrayList<>(tuples);
        // Collections.sort is stable, so events with equal start dates keep their input order.
        Collections.sort(sorted, (a, b) -> compareDates(a.second.startDate, b.second.startDate));
        Date now = new Date();
        String upcoming = context.getString(R.string.events_upcoming);
        List<EventCardTuple> past = new ArrayList<>();
        SortedData<String, EventCardTuple> result = new SortedData<>();
        for (EventCardTuple tuple : sorted) {
            // An event without an end date is judged by its start.
            Date end = tuple.second.endDate != null ? tuple.second.endDate : tuple.second.startDate;
            if (end != null && end.before(now)) {
                // Inserting at the front reverses the ascending order: past events that started on
                // the 1st and the 5th come out 5th, then 1st.
                past.add(0, tuple);
            } else {
                result.add(upcoming, tuple);
            }
        }
        for (EventCardTuple tuple : past) {
            // Past events are added after every upcoming one, so the upcoming group, when it
            // exists, is always first.
            result.add(context.getString(R.string.events_past), tuple);
        }
        return result;
    }

    /**
     * Sessions by start time: one group, or for a multi-track schedule one group per track (in the
     * schedule's track order) titled by the track; sessions of no known track come last.
     */
    public static SortedData<String, Session> sortSessions(Context context, List<Session> sessions, ScheduleFeature feature) {
        List<Session> sorted = new ArrayList<>(sessions);
        Collections.sort(sorted, (a, b) -> compareDates(a.startTime, b.startTime));
        SortedData<String, Session> result = new SortedData<>();
        // nullSafe turns a missing feature or settings into false, which gives the single group.
        boolean multiTrack = Utils.nullSafe(() -> feature.settings.multiTrack && feature.tracks != null, false);
        if (!multiTrack) {
            for (Session session : sorted) {
                // The single group's key is the empty string.
                result.add("", session);
            }
            return result;
        }
        for (Track track : feature.tracks) {
            for (Session session : sorted) {
                // A session on two tracks is added to both groups; two tracks sharing a title fall
                // into one group.
                if (session.track != null && session.track.contains(track.id)) {
                    result.add(track.title, session);
                }
            }
        }
        for (Session session : sorted) {
            // Uses the same first-match test as setupTrackColor, so this group holds exactly the
            // sessions with no track or no listed track id.
            if (findTrack(feature.tracks, session) == null) {
                result.add(context.getString(R.string.sessions_other), session);
            }
        }
        return result;
    }

    /** Gives the session the colour of its first track of the schedule. */
    public static void setupTrackColor(List<Track> tracks, Session session) {
        Track track = findTrack(tracks, session);
        if (track != null) {
            session.color = track.color;
        }
    }

    private static Track findTrack(List<Track> tracks, Session session) {
        if (tracks != null && session.track != null) {
            for (Track track : tracks) {
                if (session.track.contains(track.id)) {
                    return track;
                }
            }
        }
        return null;
    }

    private static int compareDates(Date a, Date b) {
        // Nulls sort after every date and equal each other.
        return a == null ? (b == null ? 0 : 1) : (b == null ? -1 : a.compareTo(b));
    }

    /** Lower priority first. */
    public static class PriorityComparator implements Comparator<Feature> {
        @Override
        public int compare(Feature f1, Feature f2) {
            // Integer.compare avoids the overflow that subtracting priorities could hit.
            return Integer.compare(f1.priority, f2.priority);
        }
    }
}
