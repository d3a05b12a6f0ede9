/*
 * A single attendee post; badge replacement goes to its one entry and is skipped when that entry
 * is null.
 */
package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.Badge;

import rx.functions.Func1;

public class TimeLinePost extends AbstractTimeLineContentItem implements UserTimelineContent {
    public TimeLineEntry entry;

    @Override
    public void replaceBadge(Func1<Attendee, Badge> badgeResolver) {
        if (entry != null) {
            entry.replaceBadge(badgeResolver);
        }
    }
}
