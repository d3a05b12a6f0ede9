/*
 * Runs the sliding left menu in the app, event and single-event stages against the stub backend.
 * row and tap find a menu row by its text and click it as the list would. checkIn signs in, checks
 * in to the demo event and triggers the data refreshes that the menu listens to. The tests check
 * menu text and order after login, checkout and an event code, as well as analytics sent to the
 * backend. featureOrder restarts the backend with changed stub data. panels encodes which of four
 * header panels are visible as a string of digits.
 */
package com.brivivel.android.app.fragments.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import backend.StubBackend;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.settings.EventBadgeSettings;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

public class LeftMenuFragmentTest extends AppTestBase {

    /** The menu row starting with the text, or fails. */
    private static View row(MainActivity a, String text) {
        return row((ListView) menu(a).findViewById(R.id.menu_list_view), text);
    }

    private static void tap(MainActivity a, String text) {
        ListView list = (ListView) menu(a).findViewById(R.id.menu_list_view);
        View row = row(a, text);
        // The position is taken from the list so that the item click listener gets the row's real
        // index.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Signs in, checks in to the demo event and lets the app fetch again. */
    private void checkIn(MainActivity a) {
        signIn(a);
        a.getObjectGraph().get(SocialProvider.class).checkin(EVENT, "badge-demo").toBlocking().single();
        ReactiveDataFacade data = a.getObjectGraph().get(ReactiveDataFacade.class);
        // These updates are started without blocking; callers wait until the menu shows their
        // results.
        data.updateMyAttendee();
        data.updateEventTuplesList();
    }

    @Test
    public void appMenuLogsInListsYourEventsAndChecksOut() {
        MainActivity a = start(APP, null);
        idleUntil(() -> shows(menu(a), "MAIN MENU\nEvents\nEvent Code\n"));
        // Create account opens the sign-up screen; the test then signs in and checks in directly.
        menu(a).findViewById(R.id.create_account_panel).performClick();
        idleUntil(() -> "Sign up".equals(a.getActionBar().getTitle()));
        checkIn(a);
        // After check-in, Account settings replaces Create account, and a YOUR EVENTS section
        // lists the event.
        idleUntil(() -> shows(menu(a), "Account settings\nMAIN MENU\nEvents\nEvent Code\nYOUR EVENTS\nDemo Conference"));
        assertFalse(shows(menu(a), "Create account"));

        tap(a, "Demo Conference");
        // Tapping the event starts an activity whose extras carry EVENT under the event-id key.
        assertEquals(EVENT, shadowOf(a).getNextStartedActivity().getStringExtra("BaseAppActivity.EVENT_ID"));
        row(a, "Demo Conference").findViewById(R.id.row_checkout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming checkout removes the section and sends a checkout analytics event to the
        // backend, with the event's id.
        idleUntil(() -> !shows(menu(a), "YOUR EVENTS") && backend.keenEvents().containsKey("checkout"));
        assertEquals(EVENT, backend.keenEvents().get("checkout").get(0).get("event_id").asText());
    }

    @Test
    public void eventMenuShowsProfileOpensFeaturesAndSearch() {
        MainActivity a = start(APP, EVENT);
        checkIn(a);
        idleUntil(() -> shows(menu(a), "Dana Demo\nDemo Corp\nBack to events\nEVENT MENU\nSearch\nTimeline\nAttendees\nSchedule\n"));
        tap(a, "Speakers");
        // Opening a feature from the menu sends feature_opened with that feature's id.
        idleUntil(() -> shows(content(a), "Ada Speaker") && backend.keenEvents().containsKey("feature_opened"));
        assertEquals("f-speakers", backend.keenEvents().get("feature_opened").get(0).get("feature_id").asText());
        row(a, "Search").performClick();
        idle();
        assertEquals("Search", a.getActionBar().getTitle());
        menu(a).findViewById(R.id.profile_settings_image_view).performClick();
        idle();
        // The profile picture in the menu opens the badge settings form.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof EventBadgeSettings);
    }

    @Test
    public void featureOrder() throws Exception {
        ObjectNode root = (ObjectNode) new ObjectMapper().readTree(new File("stubs/demo.json"));
        // Each pair copies the features of its second stage, in reverse order, into its first
        // stage. demo-event reverses its own list, while demo-app receives demo-single's list
        // reversed.
        for (String[] stage : new String[][]{{"demo-event", "demo-event"}, {"demo-app", "demo-single"}}) {
            ArrayNode reversed = root.arrayNode();
            // Inserting each feature at index 0 reverses the list: a, b, c becomes c, b, a.
            root.at("/stages/" + stage[1] + "/config/data/features").forEach(f -> reversed.insert(0, f));
            ((ObjectNode) root.at("/stages/" + stage[0] + "/config/data")).set("features", reversed);
        }
        backend.stop();
        // The backend is restarted on the changed stub JSON, and the API URL property is pointed
        // at it before any activity starts.
        backend = StubBackend.start(new ByteArrayInputStream(root.toString().getBytes("UTF-8")));
        System.setProperty("brivivel.api.url", backend.url());

        MainActivity app = start(APP, null);
        idleUntil(() -> shows(menu(app), "MAIN MENU\nEvents\nEvent Code\nAbout\nWebsite\n"));
        app.getObjectGraph().get(SocialProvider.class).enterEventCode("SECRET").toBlocking().single();
        app.getObjectGraph().get(ReactiveDataFacade.class).updateEventTuplesList();
        // Once an event code has been accepted, the Event Code row leaves the main menu.
        idleUntil(() -> shows(menu(app), "MAIN MENU\nEvents\nAbout\nWebsite\n"));
        MainActivity event = start(APP, EVENT);
        idleUntil(() -> shows(menu(event), "EVENT MENU\nSearch\nTimeline\nAttendees\nSchedule\nVenue map\n"
                + "Floor plan\nExhibitors\nSpeakers\nSponsors\nAbout\nNews\nTwitter\nWebsite\n"));

        // Inside the event, a changed feature name arrives when the timeline is pulled.
        ((ObjectNode) root.at("/stages/demo-event/config/data/features/0")).put("name", "Web pages");
        backend.stop();
        backend = StubBackend.start(new ByteArrayInputStream(root.toString().getBytes("UTF-8")));
        System.setProperty("brivivel.api.url", backend.url());
        MainActivity again = start(APP, EVENT);
        ((TimeLineFragment) again.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        idleUntil(() -> shows(menu(again), "Twitter\nWeb pages\n"));
    }

    /** Which of: create account, account settings, profile, back to events, are shown. */
    private static String panels(MainActivity a) {
        // Each digit is 1 if its panel is visible, in this order: create account, account
        // settings, profile, back to events. For example, "0011" means profile and back to events
        // are shown.
        String shown = "";
        for (int id : new int[]{R.id.create_account_panel, R.id.account_settings_container,
                R.id.profile_container, R.id.back_to_events_list_container}) {
            shown += menu(a).findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void uiStates() {
        MainActivity app = start(APP, null);
        // Before sign-in, both stages show only Create account.
        idleUntil(() -> panels(app).equals("1000"));
        MainActivity event = start(APP, EVENT);
        idleUntil(() -> panels(event).equals("1000"));
        signIn(app);
        // One sign-in updates both activities. The app menu shows account settings, and the event
        // menu shows the profile and the way back to events.
        idleUntil(() -> panels(app).equals("0100") && panels(event).equals("0011"));
        MainActivity single = start("demo-single", null);
        signIn(single);
        // The single-event stage shows the profile but no way back to an event list.
        idleUntil(() -> panels(single).equals("0010") && shows(menu(single), "EVENT MENU\nSearch\nTimeline\nAttendees\nAbout\nWebsite\n"));
    }
}
