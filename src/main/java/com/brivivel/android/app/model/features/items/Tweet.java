/*
 * A tweet shown as a pager page whose tab is the author's handle.
 */
package com.brivivel.android.app.model.features.items;

import android.content.Context;

import com.brivivel.android.app.model.features.base.PageItem;

import java.util.Date;

public class Tweet implements PageItem {
    public String id;
    /** the author's screen name */
    public String user;
    public String text;
    public Date date;

    @Override
    public String getPageTitle(Context context) {
        // Prefixes the screen name with @, so the user "conf" gives the tab "@conf".
        return "@" + user;
    }
}
