/*
 * Shows one row per event that has visible bookmarks. Row counts come from the briefcase list. The
 * config is loaded on an io thread through a HoustonProvider taken from the per-app object graph.
 * Event tuples are kept only when their event is bookmarked and checked in. onBookmarksLoaded
 * turns these into adapter rows and adds a row for app-level bookmarks when the app id is present.
 * The updates subject starts a briefcase sync on each pull to refresh. After an error it also
 * resubscribes the bookmark chain, through updates.first(). Both subscriptions end with the view.
 */
package com.brivivel.android.app.fragments.bookmarks;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.InjectView;

import com.brivivel.android.app.BrivivelActivityModule;
import com.brivivel.android.app.BrivivelApplication;
import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.BookmarkEventsAdapter;
import com.brivivel.android.app.annotations.AppId;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.briefcase.BookmarkableBriefcase;
import com.brivivel.android.app.model.briefcase.Briefcase;
import com.brivivel.android.app.model.config.AppConfigDetails;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.events.EventCard;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.observables.GroupedObservable;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.util.async.Async;

import timber.log.Timber;

public class BookmarkEventFragment extends BaseAppFragment implements Injectable {

    @InjectView(R.id.list)
    ListView mListView;

    @InjectView(R.id.empty)
    View mEmptyView;

    /**
     * Serves as the key for the icon file, the object graph and the app-level bookmark count in
     * the events map.
     */
    @AppId
    @Inject
    String mAppId;

    @Inject
    AppMetadataHelper mAppMetadataHelper;

    @Inject
    ReactiveDataFacade mReactiveDataFacade;

    private BookmarkEventsAdapter mEventCardAdapter;

    @InjectView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    //NOTE only used to trigger briefcase sync
    private PublishSubject<Object> updates = PublishSubject.create();

    @Override protected int getLayoutResource() {
        return R.layout.fragment_briefcase_events;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts empty; the Uri points at the local app icon file used for the
        // app-level row.
        mEventCardAdapter = new BookmarkEventsAdapter(getBaseActivity(), new ArrayList<BookmarkEventsAdapter.BookmarkedEvent>(),
                Uri.fromFile(AppMetadataHelper.getFileForIcon(mAppId, getActivity())));

        mListView.setAdapter(mEventCardAdapter);
        mListView.setEmptyView(mEmptyView);
        mListView.setFooterDividersEnabled(true);
        mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.default_item_border)));
        // One density-independent pixel converted to pixels and truncated: density 2.0 gives 2,
        // density 1.5 gives 1.
        mListView.setDividerHeight((int) (1 *
                getResources().getDisplayMetrics().density));
        mListView.setCacheColorHint(Color.WHITE); // some white color
        mListView.setBackgroundColor(Color.WHITE); // some white color
        mListView.setSelector(R.drawable.list_selector_events_list);

        // While the adapter is empty the swipe layout is hidden, so pull to refresh is only
        // reachable once rows exist.
        mEventCardAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                //show either the empty view or the swipe layout
                if (mEventCardAdapter.getCount() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // A pull emits into updates, which both syncs briefcases and, after an error, resubscribes
        // the bookmark chain.
        mSwipeRefreshLayout.setOnRefreshListener(this::triggerUpdate);
        mSwipeRefreshLayout.setColorScheme(R.color.appearance_light_blue,
                R.color.appearance_green,
                R.color.appearance_yellow,
                R.color.appearance_red);

        BriefcaseHelper bh = getBaseActivity().getBriefcaseHelper();

        // Every emitted briefcase list is recounted from scratch, so the map always reflects the
        // whole current list.
        final Observable<List<Briefcase>> briefcasesObs = bh.getBriefcaseObservable();
        final Observable<Map<String, Integer>> eventsMapObs =
                briefcasesObs.flatMap(BookmarkEventFragment::countBookmarksByEvent);

        // Async.start builds the provider once on the io scheduler and replays it to later
        // subscribers, so each new combination only resubscribes to getApplicationConfig; the
        // config data is cast to AppConfigDetails.
        final Observable<AppConfigDetails> appConfigDetailsObservable =
                Async.start(this::createHoustonProvider, Schedulers.io())
                        .flatMap(HoustonProvider::getApplicationConfig)
                        .map(BookmarkEventFragment::toAppConfigDetails);

        // A new briefcase list switches to a fresh combination and drops the previous one. On an
        // error, the user is told and the whole chain is resubscribed at the next pull to refresh.
        unsubscrubeOnDestroyView(eventsMapObs.switchMap(eventsMap ->
                combineWithTuples(appConfigDetailsObservable, eventsMap))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(this::onBookmarkSyncError)
                .retryWhen(errors -> errors.flatMap(error -> updates.first()))
                .subscribe(this::onBookmarksLoaded));

        // A pull during a running sync drops the earlier sync through switchMap; because
        // syncBriefcases ends failures empty, this subscription keeps listening for later pulls.
        unsubscrubeOnDestroyView(updates
                .switchMap(none -> syncBriefcases(bh, none))
                .subscribe(BookmarkEventFragment::onBriefcasesSynced,
                        this::onBriefcaseSyncError));

    }

    private void triggerUpdate() {
        updates.onNext(null);
    }

    /**
     * Hidden and non-bookmarkable briefcases are dropped before grouping: [A(e1), B(e1), C(e2,
     * hidden)] gives {e1: 2}, so events without visible bookmarks never appear as keys.
     */
    private static Observable<Map<String, Integer>> countBookmarksByEvent(final List<Briefcase> briefcases) {
        return Observable.from(briefcases)
                .ofType(BookmarkableBriefcase.class)
                .filter(BookmarkEventFragment::isNotHidden)
                .groupBy(BookmarkableBriefcase::getEventId)
                .flatMap(BookmarkEventFragment::countGroup)
                .toMap(BookmarkEventFragment::getPairKey, BookmarkEventFragment::getPairCount);
    }

    private static Boolean isNotHidden(BookmarkableBriefcase b) {
        return !b.isBriefcaseHidden();
    }

    private static Pair<String, Integer> pairKeyWithCount(GroupedObservable<String, BookmarkableBriefcase> observable, Integer n) {
        return Pair.create(observable.getKey(), n);
    }

    /**
     * count emits once the group completes, which happens when the source list is exhausted.
     */
    private static Observable<Pair<String, Integer>> countGroup(GroupedObservable<String, BookmarkableBriefcase> gObs) {
        return gObs.count().map(n -> pairKeyWithCount(gObs, n));
    }

    private static String getPairKey(Pair<String, Integer> pair) {
        return pair.first;
    }

    private static Integer getPairCount(Pair<String, Integer> pair) {
        return pair.second;
    }

    /**
     * Runs on the io thread via Async.start, extending the app's object graph with an activity
     * module built from null.
     */
    private HoustonProvider createHoustonProvider() {
        final ObjectGraph appObjectGraph = BrivivelApplication.getApp(getActivity()).getObjectGraph(mAppId)
                .plus(new BrivivelActivityModule(null));
        return appObjectGraph.get(HoustonProvider.class);
    }

    private static AppConfigDetails toAppConfigDetails(AppStageConfig config) {
        return (AppConfigDetails) config.data;
    }

    /**
     * map bookmarks goupes to features and combine with app config.
     */

    private Observable<Pair<Map<String, Integer>, Pair<AppConfigDetails, List<ReactiveDataFacade.EventCardTuple>>>> combineWithTuples(
            Observable<AppConfigDetails> appConfigDetailsObservable,
            Map<String, Integer> eventBookmarksCountMap) {

        // combineLatest emits only after both sources have emitted once, then again whenever
        // either emits; each emission carries the same counts map.
        return Observable.combineLatest(appConfigDetailsObservable,
                mReactiveDataFacade.getEventTuplesListUpdates()
                        .flatMap(tuples -> filterTuplesWithBookmarks(eventBookmarksCountMap, tuples)),
                (appConfig, bookmarkedEvents) ->
                        combineBookmarkData(eventBookmarksCountMap, appConfig, bookmarkedEvents));
    }

    /**
     * Keeps tuple order and emits one list per tuples update, possibly empty.
     */
    private static Observable<List<ReactiveDataFacade.EventCardTuple>> filterTuplesWithBookmarks(Map<String, Integer> eventBookmarksCountMap, List<ReactiveDataFacade.EventCardTuple> tuples) {
        return Observable.from(tuples)
                .filter(i -> isBookmarkedAndCheckedIn(eventBookmarksCountMap, i))
                .toList();
    }

    /**
     * A tuple passes only if its event has a bookmark count and its attendee is checked in; the
     * check falls back to false through Utils.nullSafe.
     */
    private static Boolean isBookmarkedAndCheckedIn(Map<String, Integer> eventBookmarksCountMap, ReactiveDataFacade.EventCardTuple tuple) {
        return eventBookmarksCountMap.keySet().contains(tuple.first.id)
                && Utils.nullSafe(() -> isCheckedIn(tuple), false);
    }

    private static Boolean isCheckedIn(ReactiveDataFacade.EventCardTuple tuple) {
        return tuple.first.attendee.checkedIn;
    }

    private static Pair<Map<String, Integer>, Pair<AppConfigDetails, List<ReactiveDataFacade.EventCardTuple>>> combineBookmarkData(
            Map<String, Integer> eventBookmarksCountMap, AppConfigDetails appConfig, List<ReactiveDataFacade.EventCardTuple> bookmarkedEvents) {
        return Pair.create(eventBookmarksCountMap, Pair.create(appConfig, bookmarkedEvents));
    }

    private void onBookmarkSyncError(Throwable ex) {
        Utils.userError(getActivity(), ex, "Can not sync bookmarks", "briefcase sync error");
    }

    private void onBookmarksLoaded(Pair<Map<String, Integer>,
            Pair<AppConfigDetails, List<ReactiveDataFacade.EventCardTuple>>> mapConfigListTriple) {
        // A fresh result ends any refresh spinner started by a pull.
        mSwipeRefreshLayout.setRefreshing(false);

        final Map<String, Integer> eventBookmarksCountMap = mapConfigListTriple.first;
        final AppConfigDetails appConfigDetails = mapConfigListTriple.second.first;
        final List<ReactiveDataFacade.EventCardTuple> tuples = mapConfigListTriple.second.second;

        final List<BookmarkEventsAdapter.BookmarkedEvent> events = new ArrayList<>(tuples.size());

        for (ReactiveDataFacade.EventCardTuple tuple : tuples) {
            final EventCard card = tuple.second;
            // Each tuple here passed the key check in isBookmarkedAndCheckedIn, so the map holds a
            // count for its id.
            final int count = eventBookmarksCountMap.get(tuple.first.id);
            events.add(new BookmarkEventsAdapter.BookmarkedEvent(
                    Utils.nullSafe(() -> getCardIconUrl(card)),
                    card.name,
                    count));
        }
        // App-level bookmarks use the app id as their key and are always added as the last row.
        if (eventBookmarksCountMap.containsKey(mAppId)) {
            int count = eventBookmarksCountMap.get(mAppId);
            String name = mAppMetadataHelper.getApplicationName();
            String iconUrl = "APP_ICOIN"; //BookmarkEventsAdapter will use image from adapter
            BookmarkEventsAdapter.BookmarkedEvent bookmarkedApp = new BookmarkEventsAdapter.BookmarkedEvent(iconUrl, name, count);
            events.add(bookmarkedApp);
        }

        mEventCardAdapter.swap(events);
        // Rebound on every load so the click handler sees the tuple list that matches the current
        // rows.
        mListView.setOnItemClickListener((parent, view, position, id) ->
                onBookmarkEventClicked(tuples, parent, view, position, id));


    }

    private static String getCardIconUrl(EventCard card) {
        //noinspection ConstantConditions
        return card.icon.origin.cropUrl;
    }

    private void onBookmarkEventClicked(List<ReactiveDataFacade.EventCardTuple> tuples, AdapterView adapterView, View view, int pos, long id) {
        final String selectedEventId;
        // Positions past the tuples can only be the app-level row, which opens the bookmarks with
        // no event id: with 3 tuples plus the app row, position 3 gives null.
        if (pos >= tuples.size()) {
            selectedEventId = null;
        } else {
            selectedEventId = tuples.get(pos).first.id;
        }

        getBaseActivity().switchContent(
                BookmarksFragment.newInstance(mAppId, selectedEventId));
    }

    private Observable<? extends List> syncBriefcases(BriefcaseHelper helper, Object none) {
        // finallyDo stops the spinner whether the sync completes or fails. A failed sync is reported
        // and ends empty, so the next pull still syncs.
        return helper.sync().observeOn(AndroidSchedulers.mainThread()).finallyDo(this::stopRefreshing)
                .doOnError(this::onBriefcaseSyncError).onErrorResumeNext(Observable.empty());
    }

    private void stopRefreshing() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private static void onBriefcasesSynced(List ok) {
        Timber.d("breifcases synced");
    }

    private void onBriefcaseSyncError(Throwable ex) {
        Utils.userError(getActivity(), ex, "Can not update bookmarks",
                "Briefcases sync error");
    }

    /**
     * A fixed title that does not depend on the context.
     */
    @Override public String getTitle(Context context) {
        return "Bookmarks";
    }

    public static BookmarkEventFragment newInstance() {
        return new BookmarkEventFragment();
    }
}
