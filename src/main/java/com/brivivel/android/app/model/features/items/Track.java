/*
 * A schedule track; sessions list their tracks by this id.
 */
package com.brivivel.android.app.model.features.items;

public class Track {
    public String id;
    public String title;
    public String color;
}
