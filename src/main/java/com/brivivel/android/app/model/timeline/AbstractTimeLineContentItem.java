/*
 * Base of the backend's timeline entries. Jackson reads the type property to pick the subclass,
 * and because of visible = true it also copies that value into the type field. The date doubles as
 * the time stamp that the timeline sorts on and that ReactiveDataFacade uses when it merges pages.
 */
package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * A timeline entry of the backend, read by its "type".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type",
        visible = true)
@JsonSubTypes({
        // Each name maps one JSON type value to its subclass; a type value listed nowhere here has
        // no class to be read into.
        @JsonSubTypes.Type(value = TimeLinePost.class, name = "post"),
        @JsonSubTypes.Type(value = TimeLineDisplayGroup.class, name = "photo-group"),
        @JsonSubTypes.Type(value = QuickPollTimeLineItem.class, name = "quick-poll")
})
public abstract class AbstractTimeLineContentItem implements TimeLineItem {
    public String id;
    public String type;
    public Date date;

    // Ignored by Jackson so this alias is not written beside date.
    @JsonIgnore
    @Override
    public Date getTimeStamp() {
        return date;
    }
}
