/*
 * Sponsor list whose bookmarkable items are its displayed items, returned as the same list object.
 */
package com.brivivel.android.app.model.features.guide.list;

import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.base.ListFeature;
import com.brivivel.android.app.model.features.items.Sponsor;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class SponsorsFeature extends ListFeature<Sponsor> implements BookmarkableFeature<Sponsor> {
    @JsonIgnore
    @Override
    public List<Sponsor> getBookmarkableItems() {
        return items;
    }
}
