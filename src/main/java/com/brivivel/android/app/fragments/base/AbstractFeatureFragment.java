/*
 * Base for screens that list the items of one config feature. create stores the feature's id and
 * name as arguments. onViewCreated subscribes to the application config, and each emission looks
 * the feature up by that id and hands it to the subclass's createAdapter. join and showDetails
 * build the text subclasses show when a row is tapped.
 */
package com.brivivel.android.app.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.utils.Utils;

import rx.android.observables.AndroidObservable;

/**
 * A list screen over the items of one feature of the stage's config, named by its id.
 */
public abstract class AbstractFeatureFragment<F extends Feature> extends BaseAppFragment {

    public static final String PARAM_FEATURE_ID = "AbstractFeatureFragment.PARAM_FEATURE_ID";

    @InjectView(R.id.list)
    protected ListView mListView;
    @InjectView(R.id.empty)
    protected View mEmptyView;

    public static <T extends AbstractFeatureFragment<?>> T create(Feature feature, Class<T> fragmentClass,
                                                                   BaseAppActivity activity) {
        Bundle args = new Bundle();
        args.putString(PARAM_FEATURE_ID, feature.id);
        args.putString(PARAM_TITLE, feature.name);
        // Fragment.instantiate builds the class by name with the arguments, so the subclass needs
        // a public no-argument constructor.
        return fragmentClass.cast(Fragment.instantiate(activity, fragmentClass.getName(), args));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_abstract_feature;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Until an adapter with rows is set, the list shows the empty view.
        mListView.setEmptyView(mEmptyView);
        unsubscrubeOnDestroyView(AndroidObservable.bindFragment(this, getBaseActivity().getHoustonProvider().getApplicationConfig())
                .subscribe(this::showFeature));
    }

    @SuppressWarnings("unchecked")
    private void showFeature(AppStageConfig config) {
        // The cast is unchecked: the id must name a feature of type F, or using it later fails.
        F feature = (F) config.data.getFeatureById(getArguments().getString(PARAM_FEATURE_ID));
        // If the config has no feature with that id, the previous adapter, or none, stays in
        // place.
        if (feature != null) {
            mListView.setAdapter(createAdapter(feature));
        }
    }

    /** The rows of the feature's items. */
    protected abstract ListAdapter createAdapter(F feature);

    /** The non-empty parts, a blank line apart. */
    protected static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                // The separator goes only between parts that are kept. For example, join("desc",
                // null, "url") gives "desc\n\nurl", and join(null, "") gives "".
                text.append(text.length() == 0 ? "" : "\n\n").append(part);
            }
        }
        return text.toString();
    }

    /** The details of a row, shown when it is tapped. */
    protected void showDetails(String title, String details) {
        // With no details, the alert shows the title alone, with no blank line after it.
        Utils.showAlert(getActivity(), TextUtils.isEmpty(details) ? title : title + "\n\n" + details);
    }
}
