/*
 * Shared view fields for query-driven list screens: a swipe layout, a list and a progress layout,
 * bound from the subclass's layout.
 */
package com.brivivel.android.app.fragments.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.widget.ProgressLayout;

/**
 * A refreshable list with a progress state; arguments name the feature and the query's argument.
 */
public class BaseQueryFragment extends BaseAppFragment {

    /**
     * Argument keys for subclasses; this class does not read them itself.
     */
    public static final String PARAM_FEATURE_ID = "BaseQueryFragment.PARAM_FEATURE_ID";
    public static final String PARAM_ARG = "BaseQueryFragment.PARAM_ARG";

    @InjectView(R.id.swipe_layout)
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    @InjectView(R.id.list)
    protected ListView mListView;

    @InjectView(R.id.progress_layout)
    protected ProgressLayout mProgressLayout;
}
