package com.brivivel.android.app.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.base.ImmutableListCustomViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

/** Events that hold bookmarks: icon, name and the number of bookmarks. */
public class BookmarkEventsAdapter extends ImmutableListCustomViewAdapter<BookmarkEventsAdapter.BookmarkedEvent> {

    /** This icon URL stands for the application's own icon. */
    private static final String APP_ICON = "APP_ICOIN";

    public static class BookmarkedEvent {
        public final String iconUrl;
        public final String name;
        public final int count;

        public BookmarkedEvent(String iconUrl, String name, int count) {
            this.iconUrl = iconUrl;
            this.name = name;
            this.count = count;
        }
    }

    private final Uri mAppIcon;

    public BookmarkEventsAdapter(Context context, List<BookmarkedEvent> items, Uri appIcon) {
        super(context, items);
        mAppIcon = appIcon;
    }

    @Override
    protected void bindView(View row, BookmarkedEvent event) {
        setTexts(row, event.name, event.count == 1 ? "1 bookmark" : event.count + " bookmarks");
        ImageView icon = (ImageView) row.findViewById(R.id.row_icon);
        icon.setVisibility(View.VISIBLE);
        Picasso picasso = Picasso.with(mContext);
        if (APP_ICON.equals(event.iconUrl)) {
            picasso.load(mAppIcon).into(icon);
        } else {
            picasso.load(TextUtils.isEmpty(event.iconUrl) ? null : event.iconUrl).into(icon);
        }
    }
}
