/*
 * Recent row of news; RecentItem's constructor turns a null list into an empty one.
 */
package com.brivivel.android.app.model.timeline.recent;

import com.brivivel.android.app.model.features.items.News;

import java.util.List;

public class RecentNewsItem extends RecentItem<News> {
    public RecentNewsItem(List<News> items) {
        super(items);
    }
}
