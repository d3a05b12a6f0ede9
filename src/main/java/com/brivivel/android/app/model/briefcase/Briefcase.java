/*
 * Base of briefcase entries, which Jackson reads polymorphically from the "type" property.
 */
package com.brivivel.android.app.model.briefcase;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An entry of the user's briefcase, read by its "type"; unknown types stay plain entries.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type",
        visible = true, defaultImpl = Briefcase.class)
@JsonSubTypes(@JsonSubTypes.Type(value = BookmarkableBriefcase.class, name = "bookmark"))
public class Briefcase {
    /**
     * Because visible is true, the type value is also stored here. The bookmark subclass sets it
     * in its constructor.
     */
    public String type;
}
