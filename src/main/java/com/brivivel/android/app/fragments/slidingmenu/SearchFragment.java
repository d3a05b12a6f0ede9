/*
 * Searches the current stage config locally as the user types. Each config from the subscription
 * rebuilds mAll, a flat list of hits taken from schedule sessions, speakers, sponsors, exhibitors
 * and map places, each tagged with its feature's name. search then filters mAll by the query text
 * and swaps the result into the adapter. Every text change and every new config calls search, so
 * the list follows both. A tapped hit opens the details fragment that Utils returns for its item,
 * if there is one.
 */
package com.brivivel.android.app.fragments.slidingmenu;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.base.ImmutableListCustomViewAdapter;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.items.Exhibitor;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.android.app.model.features.items.Sponsor;
import com.brivivel.android.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.android.observables.AndroidObservable;

/**
 * The event's sessions, speakers, sponsors, exhibitors and places whose name holds the typed text;
 * a hit opens its details when it has a details screen.
 */
public class SearchFragment extends BaseAppFragment {

    @InjectView(R.id.search_query)
    EditText mQueryView;
    @InjectView(R.id.list)
    ListView mListView;
    @InjectView(R.id.empty)
    View mEmptyView;

    /**
     * Holds every searchable hit from the latest config. It is cleared and refilled for each
     * config, so hits never pile up across updates.
     */
    private final List<Hit> mAll = new ArrayList<>();
    /**
     * Created in onViewCreated before the text listener and the config subscription, because both
     * call search and search uses it.
     */
    private HitsAdapter mAdapter;

    public SearchFragment() {
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new HitsAdapter(getActivity());
        // An item without a details screen gives null, and the tap then does nothing.
        mAdapter.setOnItemClickListener(hit -> {
            BaseAppFragment fragment = Utils.getItemDetailsFragment(hit.item);
            if (fragment != null) {
                getBaseActivity().switchContent(fragment);
            }
        });
        mListView.setAdapter(mAdapter);
        // The empty view also shows while the query is blank, because search returns no hits then.
        mListView.setEmptyView(mEmptyView);
        mQueryView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit and scans all of mAll each time, with no delay or batching.
                search();
            }
        });
        // The config may arrive after the user has already typed something. collectItems ends with
        // search, so the current query applies to the new items.
        unsubscrubeOnDestroyView(AndroidObservable.bindFragment(this, getBaseActivity().getHoustonProvider().getApplicationConfig())
                .subscribe(this::collectItems));
    }

    private void collectItems(AppStageConfig config) {
        mAll.clear();
        // A config without features leaves mAll empty, and every query then finds nothing.
        if (config.data.features != null) {
            for (Feature feature : config.data.features) {
                if (feature instanceof ScheduleFeature) {
                    // Sessions come from the schedule's bookmarkable items and are matched by
                    // their title.
                    for (Session session : ((ScheduleFeature) feature).getBookmarkableItems()) {
                        mAll.add(new Hit(session.title, feature.name, session));
                    }
                } else if (feature instanceof SpeakersFeature && ((SpeakersFeature) feature).items != null) {
                    for (Speaker speaker : ((SpeakersFeature) feature).items) {
                        mAll.add(new Hit(speaker.name, feature.name, speaker));
                    }
                } else if (feature instanceof SponsorsFeature && ((SponsorsFeature) feature).items != null) {
                    for (Sponsor sponsor : ((SponsorsFeature) feature).items) {
                        mAll.add(new Hit(sponsor.name, feature.name, sponsor));
                    }
                } else if (feature instanceof ExhibitorsFeature && ((ExhibitorsFeature) feature).items != null) {
                    for (Exhibitor exhibitor : ((ExhibitorsFeature) feature).items) {
                        mAll.add(new Hit(exhibitor.name, feature.name, exhibitor));
                    }
                } else if (feature instanceof MapFeature && ((MapFeature) feature).places != null) {
                    for (Place place : ((MapFeature) feature).places) {
                        mAll.add(new Hit(place.name, feature.name, place));
                    }
                }
            }
        }
        search();
    }

    /** Hits whose name holds the query, ignoring case; nothing for an empty query. */
    private void search() {
        // The query is trimmed and lower-cased with the default locale. For example, "  Keynote "
        // becomes "keynote" and matches a session titled "Opening KEYNOTE".
        String query = mQueryView.getText().toString().trim().toLowerCase();
        List<Hit> hits = new ArrayList<>();
        if (!query.isEmpty()) {
            for (Hit hit : mAll) {
                // A hit without a name never matches.
                if (hit.name != null && hit.name.toLowerCase().contains(query)) {
                    hits.add(hit);
                }
            }
        }
        // The adapter gets a fresh list each time. Its order follows mAll, which follows the
        // feature order in the config.
        mAdapter.swap(hits);
    }

    @Override
    public String getTitle(Context context) {
        return "Search";
    }

    /**
     * One search result: the shown name, the name of the feature it came from, and the model item
     * passed to Utils.getItemDetailsFragment on a tap.
     */
    private static class Hit {
        final String name;
        final String featureName;
        final Object item;

        Hit(String name, String featureName, Object item) {
            this.name = name;
            this.featureName = featureName;
            this.item = item;
        }
    }

    private static class HitsAdapter extends ImmutableListCustomViewAdapter<Hit> {

        HitsAdapter(Context context) {
            // Starts with a null list; search supplies the rows through swap.
            super(context, null);
        }

        @Override
        protected void bindView(View row, Hit hit) {
            // Each row shows the hit's name and then its feature's name.
            setTexts(row, hit.name, hit.featureName);
        }
    }
}
