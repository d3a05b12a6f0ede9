/*
 * Generic envelope, so one class can read any list answer.
 */
package com.brivivel.android.app.model;

import java.util.List;

/**
 * A list answer of the backend: {"items": [...]}.
 */
public class ItemsResponse<T> {
    public List<T> items;
}
