/*
 * Hide flag shared by events and bookmarks. When status is false, the entry counts as visible.
 */
package com.brivivel.android.app.model;

/**
 * Marks an entry as hidden; by tells who hid it ("owner" when its author did).
 */
public class Hidden {
    public boolean status;
    public String by;
}
