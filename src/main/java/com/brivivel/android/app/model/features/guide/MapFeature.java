/*
 * Holds a map's groups and its places; places are the bookmarkable items, and each place names its
 * group through its groupId.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.features.BookmarkableFeature;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.Group;
import com.brivivel.android.app.model.features.items.Place;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Arrays;
import java.util.List;

/**
 * Places on a map, each in a group.
 */
public class MapFeature extends Feature implements BookmarkableFeature<Place> {
    public Group[] groups;
    public Place[] places;

    @JsonIgnore
    @Override
    public List<Place> getBookmarkableItems() {
        return places == null ? null : Arrays.asList(places);
    }
}
