/*
 * A schedule day that doubles as a pager page, owning its sessions and choosing its own tab title.
 */
package com.brivivel.android.app.model.features.items;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.brivivel.android.app.model.features.base.PageItem;

import java.util.Date;
import java.util.List;

public class Day implements PageItem {
    public String id;
    public Date date;
    public String title;
    public List<Session> sessions;

    /**
     * The title, else the date in the device's medium format.
     */
    @Override
    public String getPageTitle(Context context) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        // Never returns null: with neither title nor date the tab gets the empty string, and an
        // empty title with a date shows that date formatted per the device's settings.
        return date == null ? "" : DateFormat.getMediumDateFormat(context).format(date);
    }
}
