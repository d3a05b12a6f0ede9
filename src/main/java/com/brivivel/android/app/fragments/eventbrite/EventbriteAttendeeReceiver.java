/*
 * Gets the attendee for whom an Eventbrite ticket was verified.
 */
package com.brivivel.android.app.fragments.eventbrite;

import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;

/**
 * Takes the attendee an Eventbrite ticket was verified for.
 */
public interface EventbriteAttendeeReceiver {
    void onEventbriteResponse(EventbriteAttendee attendee);
}
