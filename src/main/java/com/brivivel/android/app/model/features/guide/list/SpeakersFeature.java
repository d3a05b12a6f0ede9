/*
 * Speaker list whose bookmarkable items are its displayed items, returned as the same list object.
 */
package com.brivivel.android.app.model.features.guide.list;

import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.base.ListFeature;
import com.brivivel.android.app.model.features.items.Speaker;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class SpeakersFeature extends ListFeature<Speaker> implements BookmarkableFeature<Speaker> {
    @JsonIgnore
    @Override
    public List<Speaker> getBookmarkableItems() {
        return items;
    }
}
