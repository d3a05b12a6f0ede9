/*
 * An app-made timeline row that carries only the time stamp given at construction, which places it
 * among the other rows.
 */
package com.brivivel.android.app.model.timeline.custom;

import com.brivivel.android.app.model.timeline.TimeLineItem;

import java.util.Date;

/**
 * Asks a signed-out user to sign in.
 */
public class LoginTimelineItem implements TimeLineItem {
    public final Date date;

    public LoginTimelineItem(Date date) {
        this.date = date;
    }

    @Override
    public Date getTimeStamp() {
        return date;
    }
}
