/*
 * Exhibitor list whose bookmarkable items are exactly its displayed items, the same list object
 * rather than a copy.
 */
package com.brivivel.android.app.model.features.guide.list;

import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.base.ListFeature;
import com.brivivel.android.app.model.features.items.Exhibitor;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class ExhibitorsFeature extends ListFeature<Exhibitor> implements BookmarkableFeature<Exhibitor> {
    @JsonIgnore
    @Override
    public List<Exhibitor> getBookmarkableItems() {
        return items;
    }
}
