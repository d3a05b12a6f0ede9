/*
 * Base class for screens that show one map feature. After the view is created it waits for the
 * application config, looks up the feature named in the arguments, sets the action bar title, then
 * calls onFeatureInitialized and onFilterUpdated in that order. The selected-groups argument
 * switches the screen into filtered mode: bottom navigation and the filter menu item are hidden,
 * and only the matching groups are passed on. The filter item opens MapFiltersFragment with this
 * fragment as its target.
 */
package com.brivivel.android.app.fragments.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.MapFiltersFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.items.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.observables.AndroidObservable;

public abstract class BaseMapFragment extends BaseAppFragment {

    /**
     * Argument keys read back through getArguments(); the feature id must name a feature that is a
     * MapFeature, because onConfigLoaded casts the lookup result.
     */
    public static final String PARAM_FEATURE_ID = "MapFragment.PARAM_FEATURE_ID";
    public static final String PARAM_FEATURE_TITLE = "MapFragment.PARAM_FEATURE_TITLE";
    public static final String PARAM_SELETECTED_GROUPS = "MapFragment.PARAM_SELETECTED_GROUPS";

    @InjectView(R.id.bottom_navigation_container)
    View bottomNavigationContainer;

    /**
     * Stays null until onConfigLoaded finds the feature, so subclass hooks can rely on it being
     * set.
     */
    protected MapFeature mMapFeature;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mMapFeature across configuration changes, and the
        // options-menu flag is what makes the filter item appear.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The config result is tied to the fragment lifecycle and the subscription is released on
        // destroy.
        unsubscrubeOnDestroy(AndroidObservable.bindFragment(this, getBaseActivity().getHoustonProvider().getApplicationConfig())
                .subscribe(this::onConfigLoaded));
    }

    private void onConfigLoaded(AppStageConfig config) {

        MapFeature feature = (MapFeature) config.data.getFeatureById(getArguments().getString(PARAM_FEATURE_ID));

        // With no matching feature nothing is initialized and neither subclass hook is called.
        if (feature == null) {
            return;
        }

        mMapFeature = feature;

        // Any list, even an empty one, counts as filtered mode; only a missing argument means
        // unfiltered.
        if (getArguments().getStringArrayList(PARAM_SELETECTED_GROUPS) != null) {
            bottomNavigationContainer.setVisibility(View.GONE); // hidden while in filtered mode
        }

        getBaseActivity().getSupportActionBar().setTitle(feature.name);
        getBaseActivity().getSupportActionBar().setSubtitle(null);

        onFeatureInitialized();

        ArrayList<String> selectedGroups = getArguments().getStringArrayList(PARAM_SELETECTED_GROUPS);
        if (selectedGroups == null) {
            onFilterUpdated(Arrays.asList(mMapFeature.groups)); // We have to trigger adapter update manually!
        } else {
            // Keeps the feature's group order and ignores unknown ids: groups [a, b, c] with
            // selection [c, x, a] give [a, c]; an empty selection gives an empty list.
            List<Group> groups = new ArrayList<>();
            for (Group group : mMapFeature.groups) {
                if (selectedGroups.contains(group.id)) {
                    groups.add(group);
                }
            }
            onFilterUpdated(groups);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem = menu.findItem(R.id.menu_filter);

        // Filtered screens cannot open another filter.
        menuItem.setVisible(getArguments().getStringArrayList(PARAM_SELETECTED_GROUPS) == null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_filter:
                // Passes the current selection, null when unfiltered, plus isList() so the filters
                // screen knows which variant opened it.
                MapFiltersFragment mapFiltersFragment = MapFiltersFragment.newInstance(mMapFeature.id,
                        getArguments().getString(PARAM_FEATURE_TITLE),
                        getArguments().getStringArrayList(PARAM_SELETECTED_GROUPS), isList());
                mapFiltersFragment.setTargetFragment(this, 0); // hack. Allows to subscribe onActivityResult

                getBaseActivity().switchContent(mapFiltersFragment);
                break;
        }

        // Falls through to super even after handling the filter item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle(Context context) {
        return getArguments().getString(PARAM_FEATURE_TITLE);
    }

    /**
     * Subclass hooks; onFeatureInitialized always runs before the first onFilterUpdated for a
     * loaded feature.
     */
    protected abstract boolean isList();

    protected abstract void onFeatureInitialized();

    protected abstract void onFilterUpdated(List<Group> groups);
}
