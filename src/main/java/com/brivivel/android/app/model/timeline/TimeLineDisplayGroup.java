/*
 * A group of timeline photos. replaceBadge walks every photo's entry, and copy makes a shallow
 * copy whose fields point to the same objects as this group.
 */
package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.Badge;

import java.util.List;

import rx.functions.Func1;

/**
 * Photos shown together.
 */
public class TimeLineDisplayGroup extends AbstractTimeLineContentItem implements UserTimelineContent {
    public List<TimeLinePhoto> entry;

    /** A copy sharing the photos, so its entry list can be replaced without changing this group. */
    public TimeLineDisplayGroup copy() {
        final TimeLineDisplayGroup copy = new TimeLineDisplayGroup();
        copy.id = id;
        copy.type = type;
        copy.date = date;
        // The same list object is shared: assigning a new list to copy.entry leaves this group
        // alone, but editing the shared list in place changes both groups.
        copy.entry = entry;
        return copy;
    }

    @Override
    public void replaceBadge(Func1<Attendee, Badge> badgeResolver) {
        // A null list and photos without an entry are skipped; each owner's badge is replaced in
        // place, and this also shows through any copy that shares these photos.
        if (entry != null) {
            for (TimeLinePhoto photo : entry) {
                if (photo.entry != null) {
                    photo.entry.replaceBadge(badgeResolver);
                }
            }
        }
    }
}
