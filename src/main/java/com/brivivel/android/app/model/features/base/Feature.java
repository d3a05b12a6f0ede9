/*
 * Base of every stage menu entry. Jackson reads it from the "type" property into the subclass
 * registered under that name. Because visible is true, the type string is also kept in the type
 * field, and a name with no registration becomes a plain Feature instead of causing an error.
 * Callers then dispatch on the Java class, for example with instanceof in SearchFragment or with
 * getFeaturesByClass.
 */
package com.brivivel.android.app.model.features.base;

import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.WebViewFeature;
import com.brivivel.android.app.model.features.guide.list.AboutFeature;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.guide.page.ExhibitMapFeature;
import com.brivivel.android.app.model.features.guide.page.NewsFeature;
import com.brivivel.android.app.model.features.guide.page.TwitterFeature;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A menu entry of a stage, read by its "type"; unknown types stay plain features.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type",
        visible = true, defaultImpl = Feature.class)
@JsonSubTypes({
        // Each name must match the type string in the data exactly. For example, "exhibit-map"
        // maps to ExhibitMapFeature, while "map" maps to MapFeature.
        @JsonSubTypes.Type(value = ScheduleFeature.class, name = "schedule"),
        @JsonSubTypes.Type(value = MapFeature.class, name = "map"),
        @JsonSubTypes.Type(value = ExhibitMapFeature.class, name = "exhibit-map"),
        @JsonSubTypes.Type(value = ExhibitorsFeature.class, name = "exhibitors"),
        @JsonSubTypes.Type(value = SpeakersFeature.class, name = "speakers"),
        @JsonSubTypes.Type(value = SponsorsFeature.class, name = "sponsors"),
        @JsonSubTypes.Type(value = AboutFeature.class, name = "about"),
        @JsonSubTypes.Type(value = NewsFeature.class, name = "news"),
        @JsonSubTypes.Type(value = TwitterFeature.class, name = "twitter"),
        @JsonSubTypes.Type(value = WebViewFeature.class, name = "webview")
})
public class Feature {
    public String id;
    public String name;
    public String type;
    // A primitive int, so it is 0 when the data leaves it out.
    public int priority;
}
