/*
 * Recent row of tweets; RecentItem's constructor turns a null list into an empty one.
 */
package com.brivivel.android.app.model.timeline.recent;

import com.brivivel.android.app.model.features.items.Tweet;

import java.util.List;

public class RecentTwitterItem extends RecentItem<Tweet> {
    public RecentTwitterItem(List<Tweet> items) {
        super(items);
    }
}
