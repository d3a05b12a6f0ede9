/*
 * An entry in the application's event list.
 */
package com.brivivel.android.app.model.events;

import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.attendee.Attendee;

/**
 * An event of the application; attendee is the signed-in user's attendee there (null when none).
 */
public class Event {
    public String id;
    /**
     * Unlike in bookmarks, there is no default here: hidden is null unless the data sets it.
     */
    public Hidden hidden;
    public boolean attended;
    public EventCard card;
    public Attendee attendee;
}
