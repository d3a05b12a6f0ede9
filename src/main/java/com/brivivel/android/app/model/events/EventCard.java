/*
 * Extends Appearance, so an event card holds both its listing fields and its header look.
 */
package com.brivivel.android.app.model.events;

import com.brivivel.android.app.model.config.Appearance;

import java.util.Date;

/**
 * What the events list and the event's header show. visibility "hidden" needs the event's code.
 */
public class EventCard extends Appearance {
    public String name;
    public String venue;
    public String address;
    public String about;
    /**
     * A plain string; only the value "hidden" has a meaning stated in this class's notes.
     */
    public String visibility;
    public Date startDate;
    public Date endDate;
    /** The event's id at Eventbrite, when it takes Eventbrite tickets. */
    public String eventbriteId;
}
