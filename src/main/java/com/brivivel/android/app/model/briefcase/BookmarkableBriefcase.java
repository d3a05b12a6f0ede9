/*
 * A bookmark entry that links an event id with an item id.
 */
package com.brivivel.android.app.model.briefcase;

import com.brivivel.android.app.model.Hidden;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A bookmarked item of a stage. A removed bookmark stays with hidden.status true.
 */
public class BookmarkableBriefcase extends Briefcase {
    public String eventId;
    public String itemId;
    /**
     * Starts as a visible Hidden, but the data can set it to null. isBriefcaseHidden treats null
     * as not hidden.
     */
    public Hidden hidden = new Hidden();

    public BookmarkableBriefcase() {
        type = "bookmark";
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * JsonIgnore keeps this derived getter from being written out as a property.
     */
    @JsonIgnore
    public boolean isBriefcaseHidden() {
        return hidden != null && hidden.status;
    }
}
