/*
 * A poll entry, chosen when type is "quick-poll"; unlike posts it is not UserTimelineContent, so
 * badge replacement never reaches it.
 */
package com.brivivel.android.app.model.timeline.quickpoll;

import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;

import java.util.List;

/**
 * A question of the organisers with its answers.
 */
public class QuickPollTimeLineItem extends AbstractTimeLineContentItem {
    public Poll entry;

    public static class Poll {
        public Hidden hidden;
        public String question;
        public List<String> options;
    }
}
