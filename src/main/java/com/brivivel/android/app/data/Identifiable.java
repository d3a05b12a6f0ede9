/*
 * Lets BookmarkableListAdapter pass each row's id to the bookmark controller.
 */
package com.brivivel.android.app.data;

/**
 * An item that can be bookmarked: its id is what a bookmark keeps.
 */
public interface Identifiable {
    String getId();
}
