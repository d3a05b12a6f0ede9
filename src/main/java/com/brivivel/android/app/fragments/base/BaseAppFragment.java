/*
 * Base for the app's fragments. It inflates the layout that getLayoutResource names and binds its
 * views, injects Injectable fragments from the activity's object graph on attach, and holds two
 * groups of Rx subscriptions. One group is unsubscribed when the view is destroyed and the other
 * when the fragment is destroyed.
 */
package com.brivivel.android.app.fragments.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.utils.Injectable;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Inflates getLayoutResource() and injects its views; an Injectable gets its fields from the
 * activity's graph when attached.
 */
public class BaseAppFragment extends BaseFragment {

    /**
     * Holds subscriptions whose callbacks touch views; it is cleared in onDestroyView so that no
     * callback runs against a destroyed view.
     */
    private final CompositeSubscription mViewSubscriptions = new CompositeSubscription();
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * 0 means no view (a fragment overriding onCreateView inflates its own).
     */
    protected int getLayoutResource() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Injection happens on attach, before onCreateView, so injected fields are ready by
        // onViewCreated. The activity must be a BaseAppActivity.
        if (this instanceof Injectable) {
            ((BaseAppActivity) activity).getObjectGraph().inject(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutResource() == 0) {
            return null;
        }
        final View view = inflater.inflate(getLayoutResource(), container, false);
        // Binding happens before the view is returned, so subclasses can use their view fields in
        // onViewCreated.
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // clear unsubscribes everything but leaves the group usable, so a view created again can
        // add new subscriptions.
        mViewSubscriptions.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mSubscriptions.clear();
        super.onDestroy();
    }

    public void unsubscrubeOnDestroyView(Subscription subscription) {
        mViewSubscriptions.add(subscription);
    }

    public void unsubscrubeOnDestroy(Subscription subscription) {
        mSubscriptions.add(subscription);
    }

    public BaseAppActivity getBaseActivity() {
        return (BaseAppActivity) getActivity();
    }

    protected View generateTitle(String title) {
        // Inflated with no parent, so layout params from a parent are not applied.
        final TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.title_text_view, null);
        textView.setText(title);
        return textView;
    }

    /**
     * Goes back to the previous content, or finishes the activity when there is none.
     */
    protected void closeFragment() {
        final BaseAppActivity activity = getBaseActivity();
        // Pops one back-stack entry if there is any; otherwise this fragment is the activity's
        // root and the activity finishes.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }
}
