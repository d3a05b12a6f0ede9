/*
 * Adds the header appearance to the stage type and feature list of ConfigDetails.
 */
package com.brivivel.android.app.model.config;

/**
 * A stage's config with the look of its header.
 */
public class AppConfigDetails extends ConfigDetails {
    public Appearance appearance;
}
