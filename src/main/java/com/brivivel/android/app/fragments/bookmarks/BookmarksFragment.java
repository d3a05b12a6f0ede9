/*
 * Shows everything the user has bookmarked as one scrolling list, grouped under a title per
 * feature. onCreate reads the app and event ids from the fragment arguments and injects
 * dependencies from a per-event object graph. onViewCreated combines three streams: the app
 * config, the attendee list and the ids of visible bookmarked items. Each combined emission
 * rebuilds the list on the main thread. fillContent keeps only features holding at least one
 * bookmarked item and puts a title view plus a filtered adapter for each into a MergeAdapter.
 * Tapping an item opens its details in a modal activity.
 */
package com.brivivel.android.app.fragments.bookmarks;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.brivivel.android.app.BrivivelActivityModule;
import com.brivivel.android.app.BrivivelApplication;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.adapters.AttendeeAdapter;
import com.brivivel.android.app.adapters.base.AbstractCustomViewAdapter;
import com.brivivel.android.app.adapters.base.ImmutableListCustomViewAdapter;
import com.brivivel.android.app.adapters.guide.ExhibitorsAdapter;
import com.brivivel.android.app.adapters.guide.PlacesAdapter;
import com.brivivel.android.app.adapters.guide.SessionsAdapter;
import com.brivivel.android.app.adapters.guide.SpeakersAdapter;
import com.brivivel.android.app.adapters.guide.SponsorsAdapter;
import com.brivivel.android.app.annotations.AppStageId;
import com.brivivel.android.app.annotations.EventId;
import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.briefcase.BookmarkableBriefcase;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.config.ConfigDetails;
import com.brivivel.android.app.model.features.BookmarkableFeature;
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
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.repository.HelperRepository;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.commonsware.cwac.merge.MergeAdapter;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class BookmarksFragment extends BaseAppFragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String EVENT_ID = "eventId";
    private static final String APP_ID = "appId";

    /**
     * Injected from the per-event graph and may be null; onViewCreated uses that to decide whether
     * attendees can be loaded at all.
     */
    @EventId
    @Inject
    String mEventId;

    @AppStageId
    @Inject
    String mAppStageId;

    @InjectView(R.id.list)
    ListView mListView;

    @InjectView(R.id.empty)
    View mEmptyView;

    @Inject
    AppMetadataHelper mAppMetadataHelper;

    @Inject
    HelperRepository mHelperRepository;

    @Inject
    HoustonProvider mHoustonProvider;

    @Inject
    ReactiveDataFacade mReactiveDataFacade;

    /**
     * Copied from the arguments in onCreate and passed on to ModalEventActivity when an item is
     * opened.
     */
    private String appId;
    private String eventId;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_bookmarks;
    }

    /**
     * Use this factory rather than the bare constructor, because onCreate calls getArguments() and
     * needs both ids to be present.
     */
    public static BookmarksFragment newInstance(String appId, String eventId) {
        BookmarksFragment bookmarksFragment = new BookmarksFragment();
        Bundle b = new Bundle();
        b.putString(EVENT_ID, eventId);
        b.putString(APP_ID, appId);
        bookmarksFragment.setArguments(b);
        return bookmarksFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = getArguments().getString(APP_ID);
        eventId = getArguments().getString(EVENT_ID);
        // The event-scoped graph extends the app graph for appId. Injection must finish here,
        // before onViewCreated reads any @Inject field.
        ObjectGraph objectGraph = BrivivelApplication.getApp(getActivity())
                .getObjectGraph(appId).plus(new BrivivelActivityModule(eventId));
        objectGraph.inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Observable<List<Attendee>> observable;
        // With no injected event id on a non-single app, the attendee stream is one empty list, so
        // no People section can appear. Otherwise the stream follows every attendee update.
        if (mEventId == null && !mAppMetadataHelper.isSingle()) {
            observable = Observable.just(Collections.<Attendee>emptyList());
        } else {
            observable = mReactiveDataFacade.getAttendeeAllUpdates();
        }

        // Each briefcase emission becomes the set of item ids from BookmarkableBriefcase entries
        // whose hidden is non-null with status false. For example, A (status false), B (hidden
        // null) and C (status true) give {A}.
        Observable<Set<String>> briefcaseIds = getBaseActivity()
                .getBriefcaseHelper()
                .getBriefcaseObservable()
                .flatMap(list -> {
                    final Observable<BookmarkableBriefcase> bookmarks = Observable.from(list)
                            .ofType(BookmarkableBriefcase.class)
                            .filter(b -> b.hidden != null && ! b.hidden.status);

                    // Converting to a HashSet drops duplicate item ids and gives fast contains
                    // checks later. The inner observable completes after emitting this single set.
                    return bookmarks.map(b -> b.itemId).toList().map(s -> new HashSet<>(s));
                });


        mListView.setEmptyView(mEmptyView);
        // combineLatest renders nothing until all three sources have emitted once. After that, a
        // new value from any source re-renders using the latest of the other two. The subscription
        // ends when the view is destroyed.
        unsubscrubeOnDestroyView(
                Observable.combineLatest(
                        mHoustonProvider.getApplicationConfig(),
                        observable,
                        briefcaseIds,
                        (config, people, bids) -> new BookmarksDataBundle(config, people, bids))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(b -> fillContent(b.config.data, b.people, b.briefcaseIds))
        );
    }

    /**
     * A fresh MergeAdapter is built on every call and replaces the previous one, so repeated
     * emissions do not stack sections.
     */
    private <T extends Feature & BookmarkableFeature> void fillContent(ConfigDetails configDetails, List<Attendee> people, Set<String> briefcaseIds) {
        List<T> features = getBookmarkedFeatures(configDetails, people, briefcaseIds);

        MergeAdapter mergeAdapter = new MergeAdapter();

        for (T feature : features) {
            // The title is added before the adapter is looked up, so it appears even for a feature
            // type that getAdapterFor returns null for.
            mergeAdapter.addView(generateTitle(feature.name));

            AbstractCustomViewAdapter baseAdapter = getAdapterFor(feature, briefcaseIds);
            // The listener and addAdapter steps both dereference the adapter, which is null for
            // feature types getAdapterFor does not handle.
            Utils.nullSafe(() -> {
                baseAdapter.setOnItemClickListener(item -> handleItemClick(item));
                mergeAdapter.addAdapter(baseAdapter);
            });
        }

        mListView.setAdapter(mergeAdapter);

        // The count includes title views, so it is zero only when getBookmarkedFeatures returned
        // no features.
        if (mergeAdapter.getCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Utils.getItemDetailsFragment gives null for items without a details screen; taps on those do
     * nothing.
     */
    private void handleItemClick(Object item) {
        BaseAppFragment fragment = Utils.getItemDetailsFragment(item);
        if (fragment != null) {
            startActivity(ModalEventActivity.intent(getActivity(), appId, eventId, fragment));
        }
    }

    @Override
    protected View generateTitle(String title) {
        // Passing the list as parent with attachToRoot false applies list layout params without
        // adding the view; the MergeAdapter shows it as a row.
        TextView textView = (TextView) getBaseActivity().getLayoutInflater()
                .inflate(R.layout.title_text_view, mListView, false);
        textView.setText(title);
        return textView;
    }

    @SuppressWarnings("unchecked")
    private <T extends Feature & BookmarkableFeature<?>> List<T> getBookmarkedFeatures(ConfigDetails configDetails, List<Attendee> people, Set<String> briefcaseIds) {
        List<Feature> allFeatures;

        if (configDetails.features != null) {
            // Copying the list keeps the added attendee feature out of the config's own feature
            // list.
            allFeatures = new ArrayList<>(configDetails.features);
        } else {
            allFeatures = new ArrayList<>();
        }
        allFeatures.add(new FakeAttnedeeFeature(people));

        List<T> resultFeaures = new ArrayList<>();

        for (Feature feature : allFeatures) {
            if (feature instanceof BookmarkableFeature) {
                BookmarkableFeature bookmarkableFeature = (BookmarkableFeature) feature;
                List<? extends Identifiable> items = bookmarkableFeature.getBookmarkableItems();

                // Features whose item list is null are skipped rather than treated as empty.
                if (items != null) {
                    // Observable.from over an in-memory list emits synchronously, so blocking here
                    // returns at once.
                    Set<String> itemIds = new HashSet<>(Observable.from(items)
                            .map(Identifiable::getId).toList().toBlocking().single());

                    // isEmpty is true when no briefcase id is among this feature's item ids. For
                    // example, briefcase {s1, x9} and items {s1, s2} share s1, so the feature is
                    // kept.
                    boolean isEmpty =
                            Observable.from(briefcaseIds).filter(itemIds::contains)
                                    .isEmpty()
                                    .toBlocking()
                                    .single();

                    if (!isEmpty) {
                        // Unchecked cast; T is whatever type the caller infers, and it only holds
                        // features that are also BookmarkableFeature.
                        resultFeaures.add((T) bookmarkableFeature);
                    }
                }
            }
        }

        return resultFeaures;
    }

    private AbstractCustomViewAdapter getAdapterFor(BookmarkableFeature feature, Set<String> briefcaseIds) {
        final List<? extends Identifiable> items = feature.getBookmarkableItems();

        // Keeps only items whose id is in the briefcase set, so each section lists just the
        // bookmarked entries.
        final List<? extends Identifiable> filtered
                = RxUtils.traverse(items, itemsObs -> itemsObs.filter(item -> briefcaseIds.contains(item.getId())));

        final ImmutableListCustomViewAdapter adapter;

        // Each cast assumes the feature's bookmarkable items are of the matching model type, e.g.
        // a SponsorsFeature holds Sponsor items.
        if (feature instanceof SponsorsFeature) {
            List<Sponsor> sponsors = (List<Sponsor>) filtered;
            adapter = new SponsorsAdapter(getBaseActivity(), sponsors, mHelperRepository, mAppStageId);
        } else if (feature instanceof SpeakersFeature) {
            List<Speaker> speakers = (List<Speaker>) filtered;
            adapter = new SpeakersAdapter(getBaseActivity(), speakers, mHelperRepository, mAppStageId);
        } else if (feature instanceof ExhibitorsFeature) {
            List<Exhibitor> exhibitors = (List<Exhibitor>) filtered;
            adapter = new ExhibitorsAdapter(getBaseActivity(), exhibitors, mHelperRepository, mAppStageId);
        } else if (feature instanceof ScheduleFeature) {
            List<Session> sessions = (List<Session>) filtered;
            SessionsAdapter sessionsAdapter = new SessionsAdapter(getActivity(), sessions, mAppStageId, SessionsAdapter.Mode.SCHEDULE_FEATURE, mHelperRepository);
            adapter = sessionsAdapter;
            sessionsAdapter.setOnItemClickListener(session -> handleItemClick(session));
        } else if (feature instanceof MapFeature) {
            List<Place> places = (List<Place>) filtered;
            adapter = new PlacesAdapter(getActivity(), places, mHelperRepository, mAppStageId);
        } else if (feature instanceof FakeAttnedeeFeature) {
            List<Attendee> attendees = (List<Attendee>) filtered;
            // AttendeeAdapter takes no list in its constructor; its data is supplied through swap.
            AttendeeAdapter attendeeAdapter = new AttendeeAdapter(getActivity(), mHelperRepository, mAppStageId);
            attendeeAdapter.swap(attendees);
            adapter = attendeeAdapter;

        } else {
            // Any other bookmarkable feature gets no adapter; fillContent wraps its use of the
            // result in Utils.nullSafe.
            adapter = null;
        }
        return adapter;
    }

    @Override
    public String getTitle(Context context) {
        return "Bookmarks";
    }

    /**
     * Holds one combined emission so the combineLatest result can be passed to fillContent in a
     * single object. The outer class reads the private fields directly.
     */
    static class BookmarksDataBundle {

        private final AppStageConfig config;
        private final List<Attendee> people;
        private final Set<String> briefcaseIds;

        public BookmarksDataBundle(AppStageConfig config, List<Attendee> people, Set<String> briefcaseIds) {
            this.config = config;
            this.people = people;
            this.briefcaseIds = briefcaseIds;
        }
    }

    // Presents the attendee list as a feature so bookmarked people are listed like other items
    private static class FakeAttnedeeFeature extends Feature implements BookmarkableFeature<Attendee> {
        /**
         * This is the list from the attendee stream, possibly empty. The name "People" becomes the
         * section title in fillContent.
         */
        public List<Attendee> attendees;

        private FakeAttnedeeFeature(List<Attendee> attendees) {
            this.attendees = attendees;
            name = "People";
        }

        @Override
        public List<Attendee> getBookmarkableItems() {
            return attendees;
        }
    }
}
