/*
 * One exhibit plan shown as a page of a pager.
 */
package com.brivivel.android.app.model.features.items;

import android.content.Context;

import com.brivivel.android.app.model.features.base.PageItem;

/**
 * One plan of an exhibit map feature; image is its URL.
 */
public class ExhibitMap implements PageItem {
    public String id;
    public String title;
    public String image;

    @Override
    public String getPageTitle(Context context) {
        // Returns the raw title, which may be null; unlike Day, there is no fallback.
        return title;
    }
}
