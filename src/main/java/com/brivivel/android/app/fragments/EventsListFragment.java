/*
 * Shows a searchable list of event cards, grouped under separator headers, with a styled banner
 * and pull-to-refresh. When the view is created it subscribes to the app configuration, which
 * styles the banner, and to the pairing of the latest event list with the latest search query.
 * Each time either one changes, showEvents drops hidden events, applies the query, groups what is
 * left and rebuilds the list adapter. The search widget in the options menu feeds the query
 * subject. A swipe asks both providers to refresh and stops the spinner once the event refresh
 * ends.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.EventCardAdapter;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.model.config.AppConfigDetails;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.events.Event;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.ReactiveDataFacade.EventCardTuple;
import com.brivivel.android.app.utils.DataUtils;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.widget.HeaderView;
import com.brivivel.android.app.widget.SearchWidget;
import com.commonsware.cwac.merge.MergeAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Notification;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

public class EventsListFragment extends BaseAppFragment implements Injectable{

    private static final String TAG = EventsListFragment.class.getSimpleName();

    @Inject
    HoustonProvider mHoustonProvider;
    @Inject
    ReactiveDataFacade mReactiveDataFacade;

    @InjectView(R.id.list)
    ListView list;
    @InjectView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @InjectView(R.id.banner)
    HeaderView mHeaderView;

    @InjectView(R.id.no_events_container)
    View mNoEventsContainer;
    @InjectView(R.id.loading_events_container)
    View mLoadingEventsContainer;

    /**
     * Starts with a value because combineLatest only emits after both sources have emitted, so the
     * list appears before any search is typed; null and "" both mean no filter, since
     * TextUtils.isEmpty treats both as empty.
     */
    private final BehaviorSubject<String> mQuerySubject = BehaviorSubject.create("");
    public final Observable<String> searchObs = mQuerySubject.asObservable();

    public EventsListFragment() {
    }

    public static EventsListFragment newInstance() {
        return new EventsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the search widget would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_events;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the query whenever the view is rebuilt, so a returning list starts unfiltered.
        mQuerySubject.onNext(null);

        unsubscrubeOnDestroyView(mHoustonProvider
                .getApplicationConfig()
                .subscribe(this::applyAppConfig));

        // The pair is (event tuples, query); observeOn is needed because showEvents touches views,
        // and an error ends this stream after showLoadError runs.
        unsubscrubeOnDestroyView(Observable.combineLatest(mReactiveDataFacade.getEventTuplesListUpdates(),
                searchObs, Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showEvents, this::showLoadError));

        mSwipeRefreshLayout.setOnRefreshListener(this::refreshEvents);
        mSwipeRefreshLayout.setColorScheme(R.color.appearance_light_blue,
                R.color.appearance_green, R.color.appearance_yellow,
                R.color.appearance_red);
    }

    /**
     * Any exception while reading the config, such as null data or appearance, falls back to the
     * banner placeholder instead of crashing.
     */
    private void applyAppConfig(AppStageConfig conf) {
        try {
            final AppConfigDetails appConfigDetails = conf.data;
            Timber.d("appConfigDetails.appearance: " + appConfigDetails.appearance);
            mHeaderView.setVisibility(View.VISIBLE);
            mHeaderView.setApperence(appConfigDetails.appearance, true);
        } catch (Exception e) {
            Timber.e(e, "ERROR");
            mHeaderView.showPlaceholder();
        }
    }

    private void showEvents(Pair data) {

        // Works on a copy so the emitted list is never changed.
        @SuppressWarnings("unchecked")
        List<EventCardTuple> tuples = new ArrayList<>(((List<EventCardTuple>) data.first));
        List<EventCardTuple> filteredData = new ArrayList<>();

        for (EventCardTuple tpl : tuples) {
            // A tuple is kept when the event is not hidden and its visibility is null, the event
            // was attended, or the visibility is non-empty and not "hidden"; for example
            // visibility "" on an event that was not attended is dropped, while "hidden" on an
            // attended event is kept.
            if ((tpl.first.hidden == null || !tpl.first.hidden.status) &&
                    (tpl.second.visibility == null || tpl.first.attended || (!TextUtils.isEmpty(tpl.second.visibility) && !tpl.second.visibility.equals("hidden")))
                    ) {
                filteredData.add(tpl);
            }
        }

        // Filter by the current search query
        List<EventCardTuple> searchedData = new ArrayList<>();
        if (TextUtils.isEmpty((String) data.second)) {
            searchedData.addAll(filteredData);
        } else {
            // For example the query "Park" becomes "park" and matches a venue "Central Park".
            String querry = ((String) data.second).toLowerCase(); // case-insensitive search
            for (EventCardTuple tpl : filteredData) {
                String name = tpl.second.name.toLowerCase();
                String venue = tpl.second.venue.toLowerCase();
                String address = tpl.second.address.toLowerCase();
                String about = tpl.second.about.toLowerCase();

                if ((!TextUtils.isEmpty(name) && name.contains(querry)) ||
                        (!TextUtils.isEmpty(venue) && venue.contains(querry)) ||
                        (!TextUtils.isEmpty(address) && address.contains(querry)) ||
                        (!TextUtils.isEmpty(about) && about.contains(querry))) {
                    searchedData.add(tpl);
                }
            }
        }

        // sortedData.groups gives the order of the sections and sortedData.data maps each group to
        // its cards.
        DataUtils.SortedData<String, EventCardTuple> sortedData = DataUtils.sortEvents(getActivity(), searchedData);

        MergeAdapter adapter = new MergeAdapter();

        for (String group : sortedData.groups) {
            // The separator is added as disabled, so it cannot be clicked and the click handler
            // below only sees card rows.
            adapter.addView(getSeparator(group), false);

            EventCardAdapter eventsAdapter = new EventCardAdapter(getActivity(), sortedData.data.get(group));
            adapter.addAdapter(eventsAdapter);
        }

        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The position counts across the whole merged adapter, separator rows included, and
            // getItem resolves it to the card's tuple.
            ReactiveDataFacade.EventCardTuple eventObj = (ReactiveDataFacade.EventCardTuple) adapter.getItem(position);
            Event event = eventObj.first;

            BaseFragment f = EventCardFragment.newInstance(event.id);
            getBaseActivity().switchContent(f);
        });

        // The count includes separator rows, so the empty state appears only when no group was
        // produced at all.
        if (adapter.getCount() == 0) {
            mNoEventsContainer.setVisibility(View.VISIBLE);
        } else {
            mNoEventsContainer.setVisibility(View.GONE);
        }
        // Hidden after the first successful emission and stays hidden for later updates.
        mLoadingEventsContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the empty state when loading the events fails.
     */
    private void showLoadError(Throwable ex) {
        mNoEventsContainer.setVisibility(View.VISIBLE);
        Log.e(TAG, "ERROR", ex);
    }

    private void refreshEvents() {
        mHoustonProvider.refresh();
        // materialize turns both completion and error into a Notification, so onRefreshFinished
        // runs and the spinner stops even when the refresh fails.
        mReactiveDataFacade.updateEventTuplesList().observeOn(AndroidSchedulers.mainThread())
                .materialize().subscribe(this::onRefreshFinished);
    }

    private void onRefreshFinished(Notification notification) {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private View getSeparator(String title) {
        // Inflated with no parent, so layout params from the separator layout's root are not
        // applied until the list attaches the row.
        TextView header = (TextView) LayoutInflater.from(getActivity())
                .inflate(R.layout.events_separator, null);
        header.setText(title);
        return header;
    }

    @Override
    public String getTitle(Context context) {
        return "Events";
    }

    @Override
    public boolean isNotificationMenuVisible() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Timber.d("onCreateOptionsMenu");
        inflater.inflate(R.menu.search, menu);

        SearchWidget searchWidget = SearchWidget.from(getActivity(), menu);
        searchWidget.setVisible(true);

        // The widget starts closed, so any old query is cleared to match it.
        mQuerySubject.onNext(null);

        searchWidget.setOnSearchQuerryChangedListener(new SearchWidget.OnSearchQuerryChangedListener() {
            @Override
            public void onSearchQuerryChanged(String searchQuerry) {
                mQuerySubject.onNext(searchQuerry);
            }

            @Override
            public void onSearchClosed() {
                // Closing the search pushes null, which restores the full list.
                mQuerySubject.onNext(null);
            }
        });
    }
}
