/*
 * Builds the displayed timeline as one list, newest first, out of four streams: timeline entries
 * with author badges filled in from the all-attendees list; recent attendees, tweets and news
 * polled every 30 seconds; custom items; and the user's own attendee record. combineLatest packs
 * the latest value of each into an AgregationBundle. Each bundle is then filtered for hidden
 * content and empty recent groups and sorted by timestamp. The remaining methods ask
 * ReactiveDataFacade to load timeline pages before or after a cursor, and filterHidden can also be
 * used on its own.
 */
package com.brivivel.android.app.providers;

import android.text.TextUtils;

import com.brivivel.android.app.model.Hidden;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.brivivel.android.app.model.timeline.TimeLineDisplayGroup;
import com.brivivel.android.app.model.timeline.TimeLineItem;
import com.brivivel.android.app.model.timeline.TimeLinePhoto;
import com.brivivel.android.app.model.timeline.TimeLinePost;
import com.brivivel.android.app.model.timeline.UserTimelineContent;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.model.timeline.recent.RecentAttendeesItem;
import com.brivivel.android.app.model.timeline.recent.RecentItem;
import com.brivivel.android.app.model.timeline.recent.RecentNewsItem;
import com.brivivel.android.app.model.timeline.recent.RecentTwitterItem;
import com.brivivel.android.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

import timber.log.Timber;

public class TimeLineAgregator {

    @Inject
    ReactiveDataFacade mReactiveDataFacade;

    @Inject
    SocialProvider mSocialProvider;

    @Inject
    TimeLineCustomItemsProvider mCustomItemsProvider;

    /**
     * One snapshot of the latest value from each combined stream; it is consumed at once by the
     * next step and not kept.
     */
    static class AgregationBundle {
        private final List<RecentItem> mRecentItems;
        private final List<AbstractTimeLineContentItem> mEntries;
        private final List<TimeLineItem> mCustomItems;
        private final Attendee mAttendeeMe;

        private AgregationBundle(List<AbstractTimeLineContentItem> entries, List<RecentItem> recentItems,
                                 List<TimeLineItem> customItems, Attendee attendeeMe) {
            mEntries = entries;
            mRecentItems = recentItems;
            mCustomItems = customItems;
            mAttendeeMe = attendeeMe;
        }
    }

    public Observable<List<TimeLineItem>> agregate() {
        // The empty list goes first so combineLatest can emit before the first poll returns;
        // timer(0, 30) polls at once and then every 30 seconds, and banned attendees are left out.
        // An error in any of the three requests ends that poll's merge early, and toList then
        // emits the items that had arrived before it, so one poll may give a partial list.
        Observable<List<RecentItem>> recentItems = Observable.<List<RecentItem>>just(new ArrayList<RecentItem>())
                .concatWith(Observable.timer(0, 30, TimeUnit.SECONDS)
                                .flatMap(t -> Observable.<RecentItem>merge(
                                                mSocialProvider
                                                    .recentAttendees()
                                                    .flatMap(resp -> Observable
                                                            .from(resp.items)
                                                            .filter(attendee -> !attendee.isBanned())
                                                            .toList()
                                                            .map(list -> new RecentAttendeesItem(list))),
                                                mSocialProvider.recentTweets().map(resp -> new RecentTwitterItem(resp.items)),
                                                mSocialProvider.recentNews().map(resp -> new RecentNewsItem(resp.items))
                                        )
                                        .onErrorResumeNext(ex -> Observable.empty())
                                        .toList()
                                )
                );


        Observable<List<TimeLineItem>> customItems = mCustomItemsProvider.customItemUpdates();

        // Maps attendee id to badge for each all-attendees list; if an id repeats, the later
        // attendee's badge wins.
        final Observable<Map<String, Badge>> badges = mReactiveDataFacade.getAttendeeAllUpdates()
                .doOnNext(x -> Timber.d("Attendee all loaded, ", x))
                .flatMap(list -> Observable.from(list)
                        .toMap(attendee -> attendee.id, attendee -> attendee.badge));

        // switchMap drops the previous timeline subscription whenever a new badge map arrives and
        // resubscribes with the new resolver, so no entries are emitted until the first attendee
        // list has loaded.
        Observable<List<AbstractTimeLineContentItem>> timeline = badges
                .switchMap(badgesMap -> {
                    Timber.d("badges map loaded, map size = %d", badgesMap.size());
                    // Prefers the badge from the all-attendees list and falls back to the one
                    // already on the attendee, as for an author missing from that list.
                    final Func1<Attendee, Badge> badgeResolver = attendee -> {
                        Badge badge = badgesMap.get(attendee.id);
                        if (badge == null) {
                            badge = attendee.badge;
                        }
                        return badge;
                    };

                    return mReactiveDataFacade.getTimelineUpdates()
                            .flatMap(list -> Observable.from(list)
                                            .filter(timeLineItem -> {
                                                        // Posts are kept only when their trimmed text is
                                                        // non-empty, with Utils.nullSafe given FALSE as its
                                                        // fallback; all other item types pass.
                                                        return timeLineItem instanceof TimeLinePost ?
                                                                Utils.nullSafe(() -> !TextUtils.isEmpty(((TimeLinePost) timeLineItem).entry.attrs.text.trim()), Boolean.FALSE)
                                                                : true;
                                                    }
                                            )
                                            .doOnNext(item -> {
                                                // Only UserTimelineContent items receive the
                                                // resolver; others pass unchanged.
                                                if (item instanceof UserTimelineContent) {
                                                    ((UserTimelineContent) item).replaceBadge(badgeResolver);
                                                }
                                            })
                                            .toList()
                            );
                });


        Observable<Attendee> attendeeObs = mReactiveDataFacade.getMyAttendeeUpdates();

        // combineLatest emits nothing until all four streams have emitted once, then a new bundle
        // whenever any one of them emits.
        Observable<List<TimeLineItem>> resultObservable =
                Observable.combineLatest(
                        timeline.doOnNext(x -> Timber.d("timeline loaded")), recentItems, customItems, attendeeObs,
                        (entries, recents, customs, attendeeMe) ->
                                new AgregationBundle(entries, recents, customs, attendeeMe)
                )
                .flatMap(bundle -> {
                    // Recent groups with no items are dropped, such as a poll whose tweet request
                    // returned an empty list.
                    Observable<RecentItem> notEmptyRecents = Observable.from(bundle.mRecentItems)
                            .filter(item -> item.getItems().size() > 0);

                    // A null attendee is passed as an empty viewer id, which matches no owner id
                    // unless that id is itself empty.
                    final Observable<TimeLineItem> filteredTimeline = Observable.from(
                            filterHidden(
                                    bundle.mEntries,
                                    bundle.mAttendeeMe != null ? bundle.mAttendeeMe.id : ""
                            )
                    );


                    // The comparator compares item2 to item1, so larger timestamps come first: an
                    // item at 1000 sorts ahead of one at 900.
                    return Observable
                            .concat(
                                    filteredTimeline,
                                    notEmptyRecents,
                                    Observable.from(bundle.mCustomItems)
                            )
                            .toSortedList((item1, item2) ->
                                    item2.getTimeStamp().compareTo(item1.getTimeStamp())
                            );
                });
        return resultObservable;
    }

    /**
     * Requests up to 30 entries before the given cursor.
     */
    public Observable<List<AbstractTimeLineContentItem>> loadOlder(String before) {
        return mReactiveDataFacade.updateTimeline(before, null, 30);
    }

    /**
     * Requests entries after the given cursor with a limit of -1, the same limit updateItems uses
     * when both cursors are set.
     */
    public Observable<List<AbstractTimeLineContentItem>> loadNewer(String after) {
        return mReactiveDataFacade.updateTimeline(null, after, -1);
    }

    //call this method to trigger update cycle
    public void updateItems(String before, String after) {
        int limit;

        // With both cursors the limit is -1, as in loadNewer; with one cursor or none it is 30, as
        // in loadOlder.
        if (before != null && after != null) {
            limit = -1;
        } else {
            limit = 30;
        }

        mReactiveDataFacade.updateTimeline(before, after, limit);
    }


    public static List<TimeLineItem> filterHidden(List<? extends TimeLineItem> all, String attendeeId) {
        // An entry is shown when it has no Hidden record, when its status is false, or when it was
        // hidden by "owner" and its owner is the viewer; && binds tighter than ||, so the last
        // three tests form one clause. E.g. status true, by "owner", owner "a1": shown to viewer
        // "a1", dropped for viewer "b2".
        Func2<Hidden, String, Boolean> shouldShowFunc
                = (hidden, ownerId) -> {
            return hidden == null ||
                    !hidden.status ||
                    "owner".equals(hidden.by) && ownerId != null
                            && ownerId.equals(attendeeId);
        };

        List<TimeLineItem> finalList = new ArrayList<>(all.size());
        for (TimeLineItem item : all) {
            if (item instanceof TimeLinePost) {
                final TimeLinePost post = (TimeLinePost) item;
                if (shouldShowFunc.call(post.entry.hidden, post.entry.owner.id)) {
                    finalList.add(item);
                }
            } else if (item instanceof TimeLineDisplayGroup) {
                // The group is copied so that its entry list can be narrowed below.
                final TimeLineDisplayGroup group = ((TimeLineDisplayGroup) item).copy();

                final List<TimeLinePhoto> entries = new ArrayList<>(group.entry.size());

                for (TimeLinePhoto sub : group.entry) {
                    if (shouldShowFunc.call(sub.entry.hidden, sub.entry.owner.id)) {
                        entries.add(sub);
                    }
                }

                // This replaces the copy's entry list with only the visible photos; the stored
                // group keeps all of them. A group with no visible photos is left out.
                if (entries.size() > 0) {
                    group.entry = entries;
                    finalList.add(group);
                }
            } else if (item instanceof QuickPollTimeLineItem) {
                final QuickPollTimeLineItem poll = (QuickPollTimeLineItem) item;
                // Polls pass a null owner id, so a poll whose Hidden status is true is dropped for
                // every viewer.
                if (shouldShowFunc.call(poll.entry.hidden, null)) {
                    finalList.add(item);
                }
            } else {
                // Any other entry type is kept as it is.
                finalList.add(item);
            }
        }
        return finalList;
    }
}
