/*
 * Plain holder of one about entry, with public fields and no behavior.
 */
package com.brivivel.android.app.model.features.items;

/**
 * An entry of the about feature; content is HTML.
 */
public class AboutItem {
    public String id;
    public String title;
    public String content;
}
