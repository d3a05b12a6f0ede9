/*
 * Root object of a stage config; all content sits under data.
 */
package com.brivivel.android.app.model.config;

/**
 * The config of a stage (the application or one event): {"data": {...}}.
 */
public class AppStageConfig {
    public AppConfigDetails data;
}
