/*
 * Data for how a header looks. EventCard extends this class, so an event card carries these same
 * header fields.
 */
package com.brivivel.android.app.model.config;

/**
 * How a header looks. header is "text", "banner", "icon-color" or "icon-icon"; color is a colour
 * string such as "#1e88e5".
 */
public class Appearance {
    public String header;
    public String color;
    public String headline;
    public String subtitle;
    public String dates;
    public String location;
    public boolean framed;
    public Image banner;
    public Image icon;
}
