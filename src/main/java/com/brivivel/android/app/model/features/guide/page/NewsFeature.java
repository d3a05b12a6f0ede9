package com.brivivel.android.app.model.features.guide.page;

import com.brivivel.android.app.model.features.base.ListFeature;
import com.brivivel.android.app.model.features.items.News;

/**
 * Shown as a pager: one page per item.
 */
public class NewsFeature extends ListFeature<News> {
}
