/*
 * Keeps a verified ticket holder in shared preferences as one JSON string under a fixed key.
 * saveToPrefs writes with apply, so the write is asynchronous, and on a JSON error it logs instead
 * of throwing. readFromPrefs returns null both when nothing is stored and when the stored text
 * cannot be parsed, so callers cannot tell these two cases apart.
 */
package com.brivivel.android.app.model.eventbrite;

import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import timber.log.Timber;

/**
 * The holder of a verified Eventbrite ticket, kept until the check-in uses it.
 */
public class EventbriteAttendee {

    private static final String PREFS_KEY = "eventbrite_attendee";

    public String name;
    public String email;
    public String orderId;
    public String barcode;

    public void saveToPrefs(SharedPreferences preferences, ObjectMapper mapper) {
        try {
            preferences.edit().putString(PREFS_KEY, mapper.writeValueAsString(this)).apply();
        } catch (JsonProcessingException e) {
            Timber.e(e, "can not save eventbrite attendee");
        }
    }

    /**
     * null when none was saved.
     */
    public static EventbriteAttendee readFromPrefs(SharedPreferences preferences, ObjectMapper mapper) {
        String json = preferences.getString(PREFS_KEY, null);
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, EventbriteAttendee.class);
        } catch (IOException e) {
            Timber.e(e, "can not read eventbrite attendee");
            return null;
        }
    }
}
