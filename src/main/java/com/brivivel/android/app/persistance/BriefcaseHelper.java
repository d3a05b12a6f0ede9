/*
 * Keeps bookmarks under one engine key whose loader takes an action. A Change rewrites the list
 * locally, SYNC while signed in asks the server and yields its list, and any other action returns
 * the cached list unchanged. The public methods only choose the action; reads and writes share the
 * same engine item, so every change reaches subscribers of getBriefcaseObservable.
 */
package com.brivivel.android.app.persistance;

import com.brivivel.android.app.model.briefcase.BookmarkableBriefcase;
import com.brivivel.android.app.model.briefcase.Briefcase;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.providers.ReactivePersistanceEngine;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.rest.RestClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

/**
 * The user's bookmarks of every stage, one app-wide ReactivePersistanceEngine item. Changes are
 * kept locally; sync() sends them (when signed in) and stores the server's list.
 */
@Singleton
public class BriefcaseHelper {

    private static final String KEY = "briefcase";
    /**
     * A private sentinel compared by identity, so only sync can trigger the server call.
     */
    private static final Object SYNC = new Object();

    /**
     * One bookmark toggle, handed to the loader as the engine action.
     */
    private static class Change {
        final String stageId;
        final String itemId;
        final boolean bookmarked;

        Change(String stageId, String itemId, boolean bookmarked) {
            this.stageId = stageId;
            this.itemId = itemId;
            this.bookmarked = bookmarked;
        }
    }

    private final ReactivePersistanceEngine mEngine;

    @Inject
    public BriefcaseHelper(ReactivePersistanceEngine engine, RestClient restClient, ObjectMapper mapper,
                           SocialProvider socialProvider) {
        mEngine = engine;
        mEngine.addItem(KEY, (List<Briefcase> cached, Object action) -> {
            // A missing cache counts as an empty list, so every branch works on a list.
            final List<Briefcase> list = cached != null ? cached : new ArrayList<>();
            // SYNC while signed out falls through to the last return and leaves the local list as
            // it is.
            if (action == SYNC && socialProvider.isSignedIn()) {
                return restClient.syncBriefcase(list, socialProvider.getToken());
            } else if (action instanceof Change) {
                return Observable.just(apply(list, (Change) action));
            }
            return Observable.just(list);
        }, mapper.getTypeFactory().constructCollectionType(List.class, Briefcase.class), true);
    }

    /**
     * Builds a new list instead of editing the cached one: it drops any bookmark for the same
     * stage and item, keeps all other entries in order and appends a fresh one (hence size + 1).
     * Example: [A(s1,i1), B(s1,i2)] with the change (s1,i1,false) gives [B, new(s1,i1) marked
     * hidden].
     */
    private static List<Briefcase> apply(List<Briefcase> list, Change change) {
        final List<Briefcase> result = new ArrayList<>(list.size() + 1);
        for (Briefcase b : list) {
            if (!(b instanceof BookmarkableBriefcase && isFor((BookmarkableBriefcase) b, change))) {
                result.add(b);
            }
        }
        final BookmarkableBriefcase bookmark = new BookmarkableBriefcase();
        bookmark.eventId = change.stageId;
        bookmark.itemId = change.itemId;
        // Unbookmarking keeps the entry but marks it hidden, so it is still in the list that sync
        // sends.
        bookmark.hidden.status = !change.bookmarked;
        // Every entry this class creates is marked as changed by "owner".
        bookmark.hidden.by = "owner";
        result.add(bookmark);
        return result;
    }

    private static boolean isFor(BookmarkableBriefcase b, Change change) {
        // Calls equals on the change's ids, so a change needs non-null ids; a stored entry with
        // null ids simply does not match.
        return change.itemId.equals(b.itemId) && change.stageId.equals(b.getEventId());
    }

    /** Emits the stored list, then again on every change. */
    @SuppressWarnings("unchecked")
    public Observable<List<Briefcase>> getBriefcaseObservable() {
        return mEngine.getUpdatesFor(KEY);
    }

    /** Sends the local entries (when signed in) and stores the server's list. */
    @SuppressWarnings("unchecked")
    public Observable<List<Briefcase>> sync() {
        return mEngine.update(KEY, SYNC);
    }

    /** Bookmarks the item of the stage (or hides its bookmark) and emits the stored list. */
    @SuppressWarnings("unchecked")
    public Observable<List<Briefcase>> setBookmarked(String stageId, String itemId, boolean bookmarked) {
        return mEngine.update(KEY, new Change(stageId, itemId, bookmarked));
    }

    /** Reads the stored list, waiting for it when it is not in memory yet. */
    public boolean isBookmarked(String itemId) {
        // toBlocking blocks the calling thread until that first emission. An entry counts only if
        // its item id matches and it is not hidden, so an unbookmarked item reads false.
        for (Briefcase b : getBriefcaseObservable().first().toBlocking().single()) {
            if (b instanceof BookmarkableBriefcase && itemId.equals(((BookmarkableBriefcase) b).itemId)
                    && !((BookmarkableBriefcase) b).isBriefcaseHidden()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check, keyed by the session's id.
     */
    public boolean isInMySchedule(Session session) {
        return isBookmarked(session.id);
    }
}
