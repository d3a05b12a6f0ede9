/*
 * Gives backend entries and app-made rows one time stamp to be ordered by.
 */
package com.brivivel.android.app.model.timeline;

import java.util.Date;

/**
 * A row of the timeline; the timeline is ordered by time stamp, newest first.
 */
public interface TimeLineItem {
    Date getTimeStamp();
}
