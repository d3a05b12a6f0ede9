/*
 * A news entry shown as a pager page whose tab is its own title, which may be null.
 */
package com.brivivel.android.app.model.features.items;

import android.content.Context;

import com.brivivel.android.app.model.features.base.PageItem;

import java.util.Date;

public class News implements PageItem {
    public String id;
    public String title;
    public String text;
    public String url;
    public Date date;

    @Override
    public String getPageTitle(Context context) {
        return title;
    }
}
