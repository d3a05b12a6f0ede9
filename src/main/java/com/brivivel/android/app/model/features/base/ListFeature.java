/*
 * Implements ItemsFeature with a public items field; getItems returns that same list object, so a
 * null field yields null.
 */
package com.brivivel.android.app.model.features.base;

import java.util.List;

/**
 * A feature that holds its items as "items".
 */
public class ListFeature<T> extends Feature implements ItemsFeature<T> {
    public List<T> items;

    @Override
    public List<T> getItems() {
        return items;
    }
}
