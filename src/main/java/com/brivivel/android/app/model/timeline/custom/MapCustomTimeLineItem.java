/*
 * An immutable, app-made timeline row. Its date orders it, url is the image shown, featureId names
 * the feature to open and label holds its text; all are set once in the constructor.
 */
package com.brivivel.android.app.model.timeline.custom;

import com.brivivel.android.app.model.timeline.TimeLineItem;

import java.util.Date;

/**
 * A map feature's static image (url), opening the feature.
 */
public class MapCustomTimeLineItem implements TimeLineItem {
    public final Date date;
    public final String url;
    public final String featureId;
    public final String label;

    public MapCustomTimeLineItem(Date date, String url, String featureId, String label) {
        this.date = date;
        this.url = url;
        this.featureId = featureId;
        this.label = label;
    }

    @Override
    public Date getTimeStamp() {
        return date;
    }
}
