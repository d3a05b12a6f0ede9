/*
 * Holds the caller's list by reference, without copying it, and serves getCount and getItem from
 * it, so every change must come through swap.
 */
package com.brivivel.android.app.adapters.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Shows a list that is never changed in place, only replaced as a whole by swap. */
public abstract class ImmutableListCustomViewAdapter<T> extends AbstractCustomViewAdapter<T> {

    private List<T> mItems;

    public ImmutableListCustomViewAdapter(Context context, List<T> items) {
        super(context);
        // Null becomes an empty list, so getCount returns 0 instead of throwing.
        mItems = items != null ? items : new ArrayList<>();
    }

    public void swap(List<T> items) {
        mItems = items != null ? items : new ArrayList<>();
        // Tells the ListView to ask for getCount and the rows again, which it would not do for the
        // new list otherwise.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }
}
