/*
 * A FrameLayout that swaps its content children for a spinner or a centered message, both added on
 * first use. It saves each content child's visibility when the content is hidden and puts it back
 * when CONTENT returns. mState holds the previous state, so the save happens only on leaving
 * CONTENT.
 */
package com.brivivel.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps content and shows it (CONTENT, the start state), a spinner (PROGRESS) or a message
 * (ERROR) in its place.
 */
public class ProgressLayout extends FrameLayout {

    public enum State {
        CONTENT,
        PROGRESS,
        ERROR
    }

    private ProgressBar mProgressBar;
    private TextView mErrorView;
    private State mState = State.CONTENT;
    /** The content's own visibilities, put back when the content shows again. */
    private final Map<View, Integer> mContentVisibility = new HashMap<>();

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void switchState(State state) {
        switchState(state, null);
    }

    public void switchState(State state, String message) {
        // These are created on the first switch, after the inflated content, so both draw above
        // it.
        if (mProgressBar == null) {
            mProgressBar = new ProgressBar(getContext());
            mErrorView = new TextView(getContext());
            mErrorView.setGravity(Gravity.CENTER);
            addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addView(mErrorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mProgressBar || child == mErrorView) {
                continue;
            }
            // Saving only on leaving CONTENT stops a PROGRESS to ERROR switch from overwriting the
            // saved values with GONE. For example, an INVISIBLE child is saved and hidden, then
            // comes back INVISIBLE.
            if (mState == State.CONTENT && state != State.CONTENT) {
                mContentVisibility.put(child, child.getVisibility());
                child.setVisibility(GONE);
            } else if (state == State.CONTENT && mContentVisibility.containsKey(child)) {
                // Only children hidden by an earlier switch are restored; children added in the
                // meantime keep their own visibility.
                child.setVisibility(mContentVisibility.get(child));
            }
        }
        if (state == State.CONTENT) {
            mContentVisibility.clear();
        }
        mProgressBar.setVisibility(state == State.PROGRESS ? VISIBLE : GONE);
        mErrorView.setVisibility(state == State.ERROR ? VISIBLE : GONE);
        // The text is always set, so a switch without a message clears the previous error text.
        mErrorView.setText(message);
        mState = state;
    }
}
