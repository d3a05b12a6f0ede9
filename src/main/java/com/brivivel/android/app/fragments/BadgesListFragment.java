/*
 * Lists the user's badges and opens EventBadgeSettings for the tapped one. Each emission of
 * ReactiveDataFacade's badge stream replaces the ListView's adapter with a new ArrayAdapter, which
 * uses the two-line system row. A refresh is requested after subscribing. Row clicks go through
 * ListView's own listener, which reads the Badge back through getItemAtPosition.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.settings.EventBadgeSettings;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.Injectable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * My badges; one opens its settings.
 */
public class BadgesListFragment extends BaseAppFragment implements Injectable {

    @Inject ReactiveDataFacade mReactiveDataFacade;

    @InjectView(R.id.list) ListView mListView;
    @InjectView(R.id.empty) View mEmptyView;

    /**
     * Only builds the fragment; it takes no arguments.
     */
    public static BadgesListFragment newInsance() {
        return new BadgesListFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_badges_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shown while the adapter is missing or has no items, which covers the time before the
        // first emission.
        mListView.setEmptyView(mEmptyView);
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            // The cast holds because the only adapter ever set is the ArrayAdapter of Badge in
            // showBadges.
            Badge badge = (Badge) parent.getItemAtPosition(position);
            getBaseActivity().switchContent(EventBadgeSettings.newInstance(badge.id));
        });
        unsubscrubeOnDestroyView(mReactiveDataFacade.getMyBadgesUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBadges, ex -> Timber.e(ex, "badges loading error")));
        // The stored list may be from before the last sign-in.
        mReactiveDataFacade.updateMyBadges();
    }

    private void showBadges(List<Badge> badges) {
        // A new adapter is built on every emission, and a null list becomes an empty one, so the
        // empty view shows.
        mListView.setAdapter(new ArrayAdapter<Badge>(getActivity(), android.R.layout.simple_list_item_2,
                android.R.id.text1, badges != null ? badges : new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView first writes the badge's toString into text1; the lines below
                // overwrite it.
                View row = super.getView(position, convertView, parent);
                // Without attrs the id stands in for the name, and text2 gets null, which also
                // clears it on a recycled row.
                Badge badge = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(badge.attrs != null ? badge.attrs.name : badge.id);
                ((TextView) row.findViewById(android.R.id.text2)).setText(badge.attrs != null ? badge.attrs.company : null);
                return row;
            }
        });
    }

    @Override
    public String getTitle(Context context) {
        return "My badges";
    }
}
