/*
 * A scheduled session that points to its tracks by id rather than by object and exposes its id
 * through Identifiable.
 */
package com.brivivel.android.app.model.features.items;

import com.brivivel.android.app.data.Identifiable;

import java.util.Date;
import java.util.List;

public class Session implements Identifiable {
    public String id;
    public String title;
    public Date startTime;
    public Date endTime;
    /** ids of the session's tracks */
    public List<String> track;
    public String description;
    /** the colour of its track, set by DataUtils.setupTrackColor */
    public String color;

    /**
     * BriefcaseHelper.isInMySchedule looks up this same id among the stored bookmarks.
     */
    @Override
    public String getId() {
        return id;
    }
}
