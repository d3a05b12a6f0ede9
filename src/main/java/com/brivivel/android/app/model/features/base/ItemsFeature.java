/*
 * Lets screens read any feature's items the same way, whatever field holds them.
 */
package com.brivivel.android.app.model.features.base;

import java.util.List;

/**
 * A feature shown as its items: a list screen's rows or a pager's pages.
 */
public interface ItemsFeature<T> {
    List<T> getItems();
}
