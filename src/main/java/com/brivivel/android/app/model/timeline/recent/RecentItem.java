/*
 * Base of the app-made rows that list recent items of one kind, built from a list passed in by the
 * subclass.
 */
package com.brivivel.android.app.model.timeline.recent;

import com.brivivel.android.app.model.timeline.TimeLineItem;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * What is new at the stage, stamped with the time it was made.
 */
public abstract class RecentItem<T> implements TimeLineItem {
    private final List<T> mItems;
    /**
     * Stamped when the row is built, not from its items, so the row sorts by its creation time.
     */
    private final Date mTimeStamp = new Date();

    protected RecentItem(List<T> items) {
        // Null becomes an immutable empty list, so getItems never returns null; a given list is
        // kept as is, not copied.
        mItems = items == null ? Collections.<T>emptyList() : items;
    }

    public List<T> getItems() {
        return mItems;
    }

    @Override
    public Date getTimeStamp() {
        return mTimeStamp;
    }
}
