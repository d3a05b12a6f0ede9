/*
 * One attendee's post content: its owner, a hidden state and text or image attributes;
 * replaceBadge swaps the owner's badge.
 */
package com.brivivel.android.app.model.timeline;

import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.Badge;

import rx.functions.Func1;

/**
 * What an attendee posted: a text, or a photo (url) with an optional text.
 */
public class TimeLineEntry {
    public Attendee owner;
    public Hidden hidden;
    public Attrs attrs;

    public static class Attrs {
        public String text;
        public String url;
    }

    /**
     * Package-private, and called by TimeLinePost and TimeLineDisplayGroup. The resolver's result,
     * even null, overwrites the badge; with no owner, the resolver is not called.
     */
    void replaceBadge(Func1<Attendee, Badge> badgeResolver) {
        if (owner != null) {
            owner.badge = badgeResolver.call(owner);
        }
    }
}
