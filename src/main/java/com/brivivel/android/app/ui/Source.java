/*
 * Tags where a content switch was requested: the left menu or a fragment.
 */
package com.brivivel.android.app.ui;

/**
 * Where a content switch comes from. A switch from the left menu also closes the drawer.
 */
public enum Source {
    LEFT_MENU,
    FRAGMENT
}
