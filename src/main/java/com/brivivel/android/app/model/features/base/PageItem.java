/*
 * Lets a pager label each page; the Context allows locale-dependent titles.
 */
package com.brivivel.android.app.model.features.base;

import android.content.Context;

/**
 * An item shown as a page of a pager, under its title.
 */
public interface PageItem {
    String getPageTitle(Context context);
}
