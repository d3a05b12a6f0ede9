/*
 * Base of the fragments that show one feature's items in a ViewPager. The factory stores the
 * feature's id, its name and the show-titles flag in the arguments and returns a
 * FeaturePagerFragment. Later, getFeature looks the feature up again in a stage config by that id,
 * and getTitle shows the stored name. onViewCreated calls bindView only after the superclass has
 * finished, so subclasses fill mViewPager inside bindView.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;

import javax.inject.Inject;

/**
 * A feature shown as a pager of its items (T) of feature F. Subclasses fill the pager in bindView,
 * which runs once the view is injected.
 */
public abstract class PagerFragment<T, F extends Feature> extends BaseAppFragment implements Injectable {

    /**
     * Only the id is kept, not the feature object, so getFeature has to resolve it against a
     * config each time.
     */
    public static final String PARAM_FEATURE_ID = "PagerFragment.PARAM_FEATURE_ID";
    public static final String PARAM_FEATURE_TITLE = "PagerFragment.PARAM_FEATURE_TITLE";

    @InjectView(R.id.pager)
    protected ViewPager mViewPager;

    @Inject
    protected HoustonProvider mHoustonProvider;

    /** The pager of a news, twitter or exhibit-map feature: one page per item, without titles. */
    public static PagerFragment<?, ?> newInstance(Feature feature) {
        return newInstance(feature, false);
    }

    /** showTitles: the page titles are shown above the pages. */
    public static PagerFragment<?, ?> newInstance(Feature feature, boolean showTitles) {
        Bundle args = new Bundle();
        args.putString(PARAM_FEATURE_ID, feature.id);
        args.putString(PARAM_FEATURE_TITLE, feature.name);
        // The flag is stored under FeaturePagerFragment's key, not a key of this class.
        args.putBoolean(FeaturePagerFragment.PARAM_SHOW_TITLES, showTitles);

        FeaturePagerFragment fragment = new FeaturePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView();
    }

    protected void bindView() {
    }

    /** The feature named by PARAM_FEATURE_ID, or null. */
    @SuppressWarnings("unchecked")
    protected F getFeature(AppStageConfig config) {
        // The cast is unchecked and erased. If the id names a feature of another type than F,
        // nothing fails here; the ClassCastException comes where the caller uses the result as its
        // concrete type.
        return (F) config.data.getFeatureById(getArguments().getString(PARAM_FEATURE_ID));
    }

    /** Set by Utils.launchedFromGuide. */
    protected boolean isLaunchedFromGuide() {
        // Returns false both when there are no arguments and when the flag was never set.
        return getArguments() != null && getArguments().getBoolean(Utils.LAUNCHED_FROM_GUIDE);
    }

    @Override
    public String getTitle(Context context) {
        // Returns the name captured when the fragment was created, so the title is known without
        // waiting for a config.
        return getArguments().getString(PARAM_FEATURE_TITLE);
    }
}
