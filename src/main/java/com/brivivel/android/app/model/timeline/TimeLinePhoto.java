/*
 * Pairs a photo id with the entry that holds its owner and image.
 */
package com.brivivel.android.app.model.timeline;

/**
 * One photo of a photo group; entry.attrs.url is the image.
 */
public class TimeLinePhoto {
    public String id;
    public TimeLineEntry entry;
}
