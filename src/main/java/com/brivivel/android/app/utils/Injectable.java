package com.brivivel.android.app.utils;

/**
 * Marks a BaseAppFragment whose fields are injected from its activity's graph in onAttach.
 */
public interface Injectable {
}
