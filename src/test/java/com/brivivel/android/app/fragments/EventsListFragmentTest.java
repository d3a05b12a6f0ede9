/*
 * Robolectric tests of the events list against the backend. The first covers sections,
 * pull-to-refresh, search and opening an event card; the second covers visibility and date rules
 * on an edited copy of the demo data. Every check goes through shown, which reduces the list's
 * text to the known event names, and through idleUntil, because loading is asynchronous.
 */
package com.brivivel.android.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.SearchView;

import backend.StubBackend;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;

public class EventsListFragmentTest extends AppTestBase {

    private static final String[] NAMES = {"Demo Conference", "Secret Meetup", "Single Demo Day"};

    private static SearchView search(MainActivity a) {
        return (SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_search).getActionView();
    }

    /** The event names the list shows. */
    private static String shown(MainActivity a) {
        // Names come out in NAMES order whatever the list's order: a list showing Secret Meetup
        // above Demo Conference gives "Demo Conference;Secret Meetup;".
        String texts = texts(content(a).findViewById(R.id.list)), names = "";
        for (String name : NAMES) {
            names += texts.contains(name) ? name + ";" : "";
        }
        return names;
    }

    @Test
    public void listsSectionsRefreshesSearchesAndOpensCard() {
        MainActivity a = start(APP, null);
        idleUntil(() -> shown(a).equals("Demo Conference;") && shows(content(a), "Demo Events\n"));
        // A PAST or UPCOMING header line sits directly above Demo Conference.
        assertTrue(texts(content(a)).matches("(?s).*\n(PAST|UPCOMING)\nDemo Conference\n.*"));

        // Entering the code makes Secret Meetup available on the next load.
        a.getObjectGraph().get(SocialProvider.class).enterEventCode("SECRET").toBlocking().single();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) content(a).findViewById(R.id.swipe_layout);
        swipe.setRefreshing(true);
        // Calls the layout's private refresh listener, as a pull gesture would; the wait then also
        // requires the refreshing flag to be cleared.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idleUntil(() -> shown(a).equals("Demo Conference;Secret Meetup;") && !swipe.isRefreshing());

        search(a).setQuery("BACK room", false);
        idleUntil(() -> shown(a).equals("Secret Meetup;"));
        ListView list = (ListView) content(a).findViewById(R.id.list);
        // With the filter applied, child 0 is a section header and child 1 is the Secret Meetup
        // row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idleUntil(() -> shows(content(a), "For those who know the code."));
        assertEquals("Secret Meetup", a.getActionBar().getTitle());
    }

    @Test
    public void visibilityAndSearchFilter() throws Exception {
        ObjectNode root = (ObjectNode) new ObjectMapper().readTree(new File("stubs/demo.json"));
        ((ArrayNode) root.at("/stages/demo-app/events")).add("demo-single");
        // visibility, start and end (days from now; none: no end)
        String[][] visibility = {{"demo-event", "", "-5", null}, {"demo-hidden", "public", "-10", "-9"},
                {"demo-single", "hidden", "-1", "1"}};
        // Each row sets one stage's card: its visibility, then start and end as now plus the given
        // days times 86400000 ms, with a null end written as JSON null. For example, demo-single
        // runs from yesterday to tomorrow.
        for (String[] v : visibility) {
            ObjectNode card = (ObjectNode) root.at("/stages/" + v[0] + "/event/card");
            card.put("visibility", v[1]);
            card.put("startDate", System.currentTimeMillis() + Long.parseLong(v[2]) * 86400000L);
            card.put("endDate", v[3] == null ? null : System.currentTimeMillis() + Long.parseLong(v[3]) * 86400000L);
        }
        // Restarts the backend on the edited JSON and points the API URL at the new instance.
        backend.stop();
        backend = StubBackend.start(new ByteArrayInputStream(root.toString().getBytes("UTF-8")));
        System.setProperty("brivivel.api.url", backend.url());

        MainActivity a = start(APP, null);
        // Before sign-in none of the names show, and the empty-list text appears with no loading
        // text left.
        idleUntil(() -> shows(content(a), "No events"));
        assertEquals("", shown(a));
        assertFalse(shows(content(a), "Loading events"));
        signIn(a);
        SocialProvider social = a.getObjectGraph().get(SocialProvider.class);
        ReactiveDataFacade data = a.getObjectGraph().get(ReactiveDataFacade.class);
        social.checkin(EVENT, "badge-demo").toBlocking().single();
        social.checkin("demo-single", "badge-demo").toBlocking().single();
        data.updateEventTuplesList();
        // Checking in to both events makes exactly those two show.
        idleUntil(() -> shown(a).equals("Demo Conference;Single Demo Day;"));
        social.enterEventCode("SECRET").toBlocking().single();
        data.updateEventTuplesList();
        // 46 is the length of all three names with their separators: 16 + 14 + 16.
        idleUntil(() -> shown(a).length() == 46);
        // running events are upcoming; past ones, ended (or started, with no end), latest first
        assertTrue(texts(content(a)).matches("(?s).*\nUPCOMING\nSingle Demo Day\n.*\nPAST\nDemo Conference\n.*\nSecret Meetup\n.*"));

        // case-insensitive over name, venue, address and about
        String[][] cases = {{"secret MEETUP", "Secret Meetup;"}, {"SOLO", "Single Demo Day;"},
                {"1 demo STREET", "Demo Conference;"}, {"Workshops", "Demo Conference;"}, {"nothing like it", "No events"},
                {"", "46"}};
        for (String[] c : cases) {
            search(a).setQuery(c[0], false);
            // Accepts the exact names, their length (the empty query must bring back all 46
            // characters), or a plain text such as No events.
            idleUntil(() -> shown(a).equals(c[1]) || ("" + shown(a).length()).equals(c[1]) || shows(content(a), c[1]));
        }
        // Clearing the query must also clear the empty-result text.
        assertFalse(shows(content(a), "No events"));
    }
}
