/*
 * A multiple-choice list built from the application config. Each config emission asks the subclass
 * for parallel id and name lists, shows the names and checks each row as isCheckedAtFirst decides.
 * The Show button collects the ids of the checked rows and passes them to show.
 */
package com.brivivel.android.app.fragments.base;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.brivivel.android.app.R;
import com.brivivel.android.app.model.config.AppStageConfig;

import java.util.ArrayList;
import java.util.List;

import rx.android.observables.AndroidObservable;

/**
 * Names from the stage config to check; "Show" hands the ids of the checked ones on.
 */
public abstract class CheckListFragment extends BaseAppFragment {

    @InjectView(R.id.list)
    ListView mListView;

    /**
     * Row i of the list has the id at mIds index i; onShowClick relies on that position match.
     */
    private final List<String> mIds = new ArrayList<>();

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_check_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        unsubscrubeOnDestroyView(AndroidObservable.bindFragment(this, getBaseActivity().getHoustonProvider().getApplicationConfig())
                .subscribe(this::showItems));
    }

    private void showItems(AppStageConfig config) {
        // Cleared on every config emission so the ids always match the names of the newest
        // adapter.
        mIds.clear();
        List<String> names = new ArrayList<>();
        collectItems(config, mIds, names);
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < mIds.size(); i++) {
            // Initial checks are set after the adapter, so a new config resets any checks the user
            // made.
            mListView.setItemChecked(i, isCheckedAtFirst(mIds.get(i)));
        }
    }

    @OnClick(R.id.show_button)
    void onShowClick() {
        ArrayList<String> checked = new ArrayList<>();
        SparseBooleanArray positions = mListView.getCheckedItemPositions();
        for (int i = 0; i < mIds.size(); i++) {
            // Positions missing from the sparse array read as false, so rows never touched count
            // as unchecked.
            if (positions.get(i)) {
                checked.add(mIds.get(i));
            }
        }
        show(checked);
    }

    /** Adds the id and the name of each item to check. */
    protected abstract void collectItems(AppStageConfig config, List<String> ids, List<String> names);

    protected abstract boolean isCheckedAtFirst(String id);

    protected abstract void show(ArrayList<String> checkedIds);
}
