/*
 * The attendee list of AttendeeFragment, unchanged except for its title, and created through
 * newInstance.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;

/**
 * The people feature: the attendees of the stage.
 */
public class PeopleFragment extends AttendeeFragment {

    public static PeopleFragment newInstance() {
        return new PeopleFragment();
    }

    @Override
    public String getTitle(Context context) {
        return "People";
    }
}
