/*
 * Implemented by posts and photo groups, which pass the resolver down to each entry's owner and
 * store its result as that owner's badge.
 */
package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.Badge;

import rx.functions.Func1;

/**
 * An entry written by attendees, whose badges can be replaced by their current ones.
 */
public interface UserTimelineContent {
    void replaceBadge(Func1<Attendee, Badge> badgeResolver);
}
