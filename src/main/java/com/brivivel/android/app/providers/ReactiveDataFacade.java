/*
 * Registers one loader per data set with the shared engine, then exposes each key through a pair
 * of methods: updatesFor reads the stored stream and update runs the loader with an action.
 * Loaders that depend on the user check sign-in when they run and yield null or an empty list when
 * signed out, and a stored result stays until an update runs the loader again. Only the timeline
 * loader uses its action, as a page request, and it merges each fetched page into the cached list.
 */
package com.brivivel.android.app.providers;

import android.util.Pair;

import com.brivivel.android.app.annotations.AppId;
import com.brivivel.android.app.annotations.AppStageId;
import com.brivivel.android.app.model.ItemsResponse;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.events.Event;
import com.brivivel.android.app.model.events.EventCard;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.brivivel.android.app.rest.RestClient;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.functions.Func0;

/**
 * The stage's data sets, one ReactivePersistanceEngine item each. get*Updates emit the stored
 * value (fetched when there is none) and then every change; update* fetch again and emit the
 * stored result. The user's own data (profile, badges) is app-wide.
 */
@Singleton
public class ReactiveDataFacade {

    private static final String EVENTS = "events";
    private static final String ATTENDEES = "attendees";
    private static final String MY_ATTENDEE = "my_attendee";
    private static final String MY_BADGES = "my_badges";
    private static final String PROFILE = "profile";
    private static final String TIMELINE = "timeline";

    /**
     * Page size used when the timeline loader gets a null action.
     */
    private static final int TIMELINE_PAGE = 30;

    /**
     * Pairs an event with that event's own card; toTuples builds it.
     */
    public static class EventCardTuple extends Pair<Event, EventCard> {
        public EventCardTuple(Event event, EventCard card) {
            super(event, card);
        }
    }

    /**
     * The page request passed as the timeline action; before and after are entry ids, and either
     * may be null.
     */
    private static class TimelinePage {
        final String before;
        final String after;
        final int limit;

        TimelinePage(String before, String after, int limit) {
            this.before = before;
            this.after = after;
            this.limit = limit;
        }
    }

    private final ReactivePersistanceEngine mEngine;

    @Inject
    public ReactiveDataFacade(ReactivePersistanceEngine engine, RestClient restClient, ObjectMapper mapper,
                              SocialProvider socialProvider, @AppId String appId,
                              @AppStageId String appStageId) {
        mEngine = engine;
        final TypeFactory types = mapper.getTypeFactory();

        // The token is read each time the loader runs, so a fetch made after sign-in includes it.
        engine.addItem(EVENTS, (Func0<Observable<? extends Object>>) () ->
                        restClient.getEvents(appId, socialProvider.getToken()),
                types.constructParametricType(ItemsResponse.class, Event.class));

        // Attendees are fetched by stage id alone, with no token.
        engine.addItem(ATTENDEES, (Func0<Observable<? extends Object>>) () ->
                        restClient.getAttendees(appStageId),
                types.constructCollectionType(List.class, Attendee.class));

        // While signed out, the loader emits null instead of fetching, and getMyAttendeeUpdates
        // passes that null on.
        engine.addItem(MY_ATTENDEE, (Func0<Observable<? extends Object>>) () ->
                        socialProvider.isSignedIn()
                                ? restClient.getMyAttendee(appStageId, socialProvider.getToken())
                                : Observable.just(null),
                types.constructType(Attendee.class));

        // The cached value and the action are ignored; signed out, the loader yields an empty list
        // rather than null, so callers can iterate without a check.
        engine.addItem(MY_BADGES, (List<Badge> cached, Object action) ->
                        socialProvider.isSignedIn()
                                ? restClient.getMyBadges(socialProvider.getToken())
                                : Observable.just(new ArrayList<>()),
                types.constructCollectionType(List.class, Badge.class), true);

        // While signed out, the loader yields null, which getProfileUpdates emits.
        engine.addItem(PROFILE, (Profile cached, Object action) ->
                        socialProvider.isSignedIn()
                                ? restClient.getProfile(socialProvider.getToken())
                                : Observable.just(null),
                types.constructType(Profile.class), true);

        final JavaType timelineType = types.constructCollectionType(List.class, AbstractTimeLineContentItem.class);
        // A null page means the newest TIMELINE_PAGE entries with no before or after bound. The
        // fetched page is merged into the cached list rather than replacing it, so entries from
        // earlier pages stay stored.
        engine.addItem(TIMELINE, (List<AbstractTimeLineContentItem> cached, TimelinePage page) -> {
            final TimelinePage p = page != null ? page : new TimelinePage(null, null, TIMELINE_PAGE);
            return restClient.getTimeline(appStageId, p.before, p.after, p.limit)
                    .map(fetched -> mergeTimeline(cached, fetched));
        }, timelineType);
    }

    /** Items of both lists by id (fetched ones win), newest first. */
    private static List<AbstractTimeLineContentItem> mergeTimeline(List<AbstractTimeLineContentItem> cached,
                                                                   List<AbstractTimeLineContentItem> fetched) {
        // Later puts replace the value but keep the key's first position, so fetched items
        // overwrite cached ones with the same id; because Collections.sort is stable, entries with
        // equal time stamps keep this order.
        final Map<String, AbstractTimeLineContentItem> byId = new LinkedHashMap<>();
        if (cached != null) {
            for (AbstractTimeLineContentItem item : cached) {
                byId.put(item.id, item);
            }
        }
        if (fetched != null) {
            for (AbstractTimeLineContentItem item : fetched) {
                byId.put(item.id, item);
            }
        }
        final List<AbstractTimeLineContentItem> merged = new ArrayList<>(byId.values());
        // Newest first, because b is compared with a. Example: cached [x at 10:00, y at 09:00] and
        // fetched [y' at 09:00, z at 11:00] give [z, x, y'].
        Collections.sort(merged, (a, b) -> b.getTimeStamp().compareTo(a.getTimeStamp()));
        return merged;
    }

    /**
     * A null response or item list gives an empty list; each tuple takes the event's own card
     * field, which may be null.
     */
    private static List<EventCardTuple> toTuples(ItemsResponse<Event> events) {
        final List<EventCardTuple> tuples = new ArrayList<>();
        if (events != null && events.items != null) {
            for (Event event : events.items) {
                tuples.add(new EventCardTuple(event, event.card));
            }
        }
        return tuples;
    }

    /**
     * Unchecked cast to the caller's type; the type must match the one registered for the key, or
     * consumers fail with a ClassCastException when they use the value.
     */
    @SuppressWarnings("unchecked")
    private <T> Observable<T> updatesFor(String key) {
        return mEngine.getUpdatesFor(key);
    }

    @SuppressWarnings("unchecked")
    private <T> Observable<T> update(String key, Object action) {
        return mEngine.update(key, action);
    }

    public Observable<ItemsResponse<Event>> getEventListUpdates() {
        return updatesFor(EVENTS);
    }

    public Observable<List<EventCardTuple>> getEventTuplesListUpdates() {
        // Maps every stored value, so each emission is a freshly built tuple list.
        return getEventListUpdates().map(ReactiveDataFacade::toTuples);
    }

    public Observable<List<EventCardTuple>> updateEventTuplesList() {
        // The explicit type witness lets toTuples accept the result; the null action simply
        // refetches the events.
        return this.<ItemsResponse<Event>>update(EVENTS, null).map(ReactiveDataFacade::toTuples);
    }

    public Observable<List<Attendee>> getAttendeeAllUpdates() {
        return updatesFor(ATTENDEES);
    }

    public Observable<List<Attendee>> updateAttendeeAll() {
        return update(ATTENDEES, null);
    }

    /** Emits null when the user is not checked in to the stage (or not signed in). */
    public Observable<Attendee> getMyAttendeeUpdates() {
        return updatesFor(MY_ATTENDEE);
    }

    public Observable<Attendee> updateMyAttendee() {
        return update(MY_ATTENDEE, null);
    }

    public Observable<List<Badge>> getMyBadgesUpdates() {
        return updatesFor(MY_BADGES);
    }

    public Observable<List<Badge>> updateMyBadges() {
        return update(MY_BADGES, null);
    }

    /** The badge of my badges with this id, or null. */
    public Observable<Badge> getBadgesUpdates(String badgeId) {
        // Searches again on every emission of the badge list and emits null when the list is null
        // or the id is absent; badgeId must not be null, since equals is called on it.
        return getMyBadgesUpdates().map(badges -> {
            if (badges != null) {
                for (Badge badge : badges) {
                    if (badgeId.equals(badge.id)) {
                        return badge;
                    }
                }
            }
            return null;
        });
    }

    /** Emits null when nobody is signed in. */
    public Observable<Profile> getProfileUpdates() {
        return updatesFor(PROFILE);
    }

    public Observable<Profile> updateProfile() {
        return update(PROFILE, null);
    }

    public Observable<List<AbstractTimeLineContentItem>> getTimelineUpdates() {
        return updatesFor(TIMELINE);
    }

    /** Fetches entries before and/or after the given entry ids (limit -1: all) into the stored list. */
    public Observable<List<AbstractTimeLineContentItem>> updateTimeline(String before, String after, int limit) {
        // Wraps the bounds as the loader's page action; the emitted list holds every stored entry
        // merged with the fetched ones, not just the new page.
        return update(TIMELINE, new TimelinePage(before, after, limit));
    }
}
