/*
 * Recent row of attendees; RecentItem's constructor turns a null list into an empty one.
 */
package com.brivivel.android.app.model.timeline.recent;

import com.brivivel.android.app.model.attendee.Attendee;

import java.util.List;

public class RecentAttendeesItem extends RecentItem<Attendee> {
    public RecentAttendeesItem(List<Attendee> items) {
        super(items);
    }
}
