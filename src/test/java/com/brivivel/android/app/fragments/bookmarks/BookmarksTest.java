/*
 * Runs the bookmarks screen against the stub backend. Two helpers do the setup: bookmark writes
 * each id's state through the activity's BriefcaseHelper and blocks until it is stored, and row
 * finds a row in the content list. The first test starts in the app stage without an event. It
 * checks in, refreshes the event list and opens the menu entry, which gives a per-stage summary;
 * it then pulls twice to refresh before opening one stage. The second test starts inside the
 * event, where bookmarks are grouped by feature, and un-bookmarking a row removes it from the
 * list.
 */
package com.brivivel.android.app.fragments.bookmarks;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

public class BookmarksTest extends AppTestBase {

    /** The content's list row starting with the text, or fails. */
    private static View row(MainActivity a, String text) {
        // The row is looked up in the list inside the current content view, so the bookmarks
        // screen must already be shown.
        return row((ViewGroup) content(a).findViewById(R.id.list), text);
    }

    /** Bookmarks the items of the stage, or hides their bookmarks. */
    private static void bookmark(MainActivity a, String stage, boolean on, String... ids) {
        BriefcaseHelper briefcase = a.getBriefcaseHelper();
        for (String id : ids) {
            // Blocking on single() makes each write finish before the next one starts, and before
            // the screen that reads them is opened.
            briefcase.setBookmarked(stage, id, on).toBlocking().single();
        }
    }

    @Test
    public void bookmarkedEventsWithCountsOpenTheirBookmarks() {
        MainActivity a = start(APP, null);
        signIn(a);
        a.getObjectGraph().get(SocialProvider.class).checkin(EVENT, "badge-demo").toBlocking().single();
        a.getObjectGraph().get(ReactiveDataFacade.class).updateEventTuplesList().toBlocking().last();
        bookmark(a, EVENT, true, "s-1", "sp-1", "ex-1");
        // Three ids are turned on and then ex-1 is turned off, so the event keeps two: 3 − 1 = 2,
        // the "2 bookmarks" expected below.
        bookmark(a, EVENT, false, "ex-1");
        bookmark(a, APP, true, "s-2");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_bookmarks));
        // Each stage that has bookmarks shows its name and then its count. The app stage has only
        // s-2, which gives the singular "1 bookmark".
        idleUntil(() -> shows(content(a), "Demo Conference\n2 bookmarks\nBrivivel Events\n1 bookmark\n"));

        // a pull whose sync fails (an expired session) does not stop the next pull from syncing
        SocialProvider social = a.getObjectGraph().get(SocialProvider.class);
        // The private preferences field is read by reflection so the stored token can be swapped
        // without signing out.
        SharedPreferences prefs = ReflectionHelpers.getField(social, "mAppPreferences");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) content(a).findViewById(R.id.swipe_layout);
        // The first pass stores a token the backend refuses and the second puts the real one back.
        // The second pull must finish normally even though the first one failed.
        for (String token : new String[]{"expired", social.getToken()}) {
            prefs.edit().putString("user_token", token).commit();
            swipe.setRefreshing(true);
            // setRefreshing only shows the spinner, so the registered listener is taken by
            // reflection and called to run the pull itself.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            // Each pull has to end, with the spinner off, before the token is changed for the next
            // pass.
            idleUntil(() -> !swipe.isRefreshing());
        }

        ListView list = (ListView) content(a).findViewById(R.id.list);
        // Clicking a stage row opens that stage's own bookmarks, listed by feature with "Schedule"
        // first here.
        list.performItemClick(row(a, "Demo Conference"), 0, 0);
        idleUntil(() -> shows(content(a), "Schedule\nOpening keynote\n"));
    }

    @Test
    public void eventBookmarksByFeatureOpenDetails() {
        MainActivity a = start(APP, EVENT);
        bookmark(a, EVENT, true, "s-1", "sp-1", "att-anna", "ex-1");
        // ex-1 ends turned off, and the check below expects "Acme Tools" to be absent from every
        // group.
        bookmark(a, EVENT, false, "ex-1");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_bookmarks));
        // Each feature heading must be followed directly by its bookmarked item.
        idleUntil(() -> shows(content(a), "Schedule\nOpening keynote\n") && shows(content(a), "Speakers\nAda Speaker\n")
                && shows(content(a), "People\nAnna Attendee\n"));
        assertFalse(shows(content(a), "Acme Tools"));

        row(a, "Opening keynote").performClick();
        // Robolectric only records the started intent, so the details activity is built from it by
        // hand.
        ModalEventActivity details = Robolectric.buildActivity(ModalEventActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        idleUntil(() -> shows(details.findViewById(R.id.content_frame), "Welcome and plans."));

        // Tapping the bookmark toggle of an item that is already bookmarked removes its row from
        // the list.
        row(a, "Ada Speaker").findViewById(R.id.row_bookmark).performClick();
        idleUntil(() -> !shows(content(a), "Ada Speaker"));
    }
}
