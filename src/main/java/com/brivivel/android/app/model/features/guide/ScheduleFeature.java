/*
 * Models a schedule as days that own their sessions, plus the track definitions that sessions
 * point to by id. Days are the pager's pages through getItems, while bookmarks work on every
 * session across all days, flattened on demand.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.base.ItemsFeature;
import com.brivivel.android.app.model.features.items.Day;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.features.items.Track;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * Sessions by day, each in one or more tracks.
 */
public class ScheduleFeature extends Feature implements BookmarkableFeature<Session>, ItemsFeature<Day> {
    public List<Day> days;
    public List<Track> tracks;
    public Settings settings;

    public static class Settings {
        public boolean multiTrack;
    }

    /**
     * Ignored by Jackson so the days list is not also written a second time as an items property.
     */
    @JsonIgnore
    @Override
    public List<Day> getItems() {
        return days;
    }

    @JsonIgnore
    @Override
    public List<Session> getBookmarkableItems() {
        // Builds a fresh list on each call, in day order and then session order, skipping null
        // session lists, so the result is never null; e.g. days with 3 sessions and with null
        // sessions give a 3-item list.
        List<Session> sessions = new ArrayList<>();
        if (days != null) {
            for (Day day : days) {
                if (day.sessions != null) {
                    sessions.addAll(day.sessions);
                }
            }
        }
        return sessions;
    }
}
