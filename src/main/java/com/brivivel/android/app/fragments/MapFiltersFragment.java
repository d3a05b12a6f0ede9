package com.brivivel.android.app.fragments;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.base.BaseMapFragment;
import com.brivivel.android.app.fragments.guide.MapFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.items.Group;

import java.util.ArrayList;
import java.util.List;

import rx.android.observables.AndroidObservable;

/**
 * The groups of a map feature to check; "Show" opens the map of the checked groups.
 */
public class MapFiltersFragment extends BaseAppFragment {

    private static final String PARAM_FEATURE_ID = "MapFiltersFragment.PARAM_FEATURE_ID";
    private static final String PARAM_SELECTED_GROUPS = "MapFiltersFragment.PARAM_SELECTED_GROUPS";

    @InjectView(R.id.list)
    ListView mListView;

    private final List<Group> mGroups = new ArrayList<>();

    /**
     * selectedGroups: the groups checked at first (null: all). isList is not needed: the map
     * screen always lists its places.
     */
    public static MapFiltersFragment newInstance(String featureId, String title, ArrayList<String> selectedGroups,
                                                 boolean isList) {
        Bundle args = new Bundle();
        args.putString(PARAM_FEATURE_ID, featureId);
        args.putString(PARAM_TITLE, title);
        args.putStringArrayList(PARAM_SELECTED_GROUPS, selectedGroups);

        MapFiltersFragment fragment = new MapFiltersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_check_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        unsubscrubeOnDestroyView(AndroidObservable.bindFragment(this, getBaseActivity().getHoustonProvider().getApplicationConfig())
                .subscribe(this::showGroups));
    }

    private void showGroups(AppStageConfig config) {
        MapFeature feature = (MapFeature) config.data.getFeatureById(getArguments().getString(PARAM_FEATURE_ID));
        mGroups.clear();
        List<String> names = new ArrayList<>();
        if (feature != null && feature.groups != null) {
            for (Group group : feature.groups) {
                mGroups.add(group);
                names.add(group.name);
            }
        }
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        ArrayList<String> selected = getArguments().getStringArrayList(PARAM_SELECTED_GROUPS);
        for (int i = 0; i < mGroups.size(); i++) {
            mListView.setItemChecked(i, selected == null || selected.contains(mGroups.get(i).id));
        }
    }

    @OnClick(R.id.show_button)
    void onShowClick() {
        ArrayList<String> checked = new ArrayList<>();
        SparseBooleanArray positions = mListView.getCheckedItemPositions();
        for (int i = 0; i < mGroups.size(); i++) {
            if (positions.get(i)) {
                checked.add(mGroups.get(i).id);
            }
        }
        MapFragment fragment = MapFragment.newInstance(getArguments().getString(PARAM_FEATURE_ID),
                getArguments().getString(PARAM_TITLE));
        fragment.getArguments().putStringArrayList(BaseMapFragment.PARAM_SELETECTED_GROUPS, checked);
        getBaseActivity().switchContent(fragment);
    }
}
