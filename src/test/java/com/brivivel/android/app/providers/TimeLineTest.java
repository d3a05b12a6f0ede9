/*
 * Drives the timeline screen and its helpers. Each UI test starts MainActivity for the demo event
 * and waits until given text shows. The tests cover what the first screen shows from a timeline
 * stored in shared preferences, an owner's hidden photo counted after sign-in and check-in, and
 * the login prompt leading to sign-up and then going away. They also cover the event map item
 * added in single mode, whose date survives a rebuild, and the rule filterHidden applies to hidden
 * entries.
 */
package com.brivivel.android.app.providers;

import static com.brivivel.android.app.fragments.guide.ScheduleTest.rows;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;
import com.brivivel.android.app.model.timeline.TimeLineDisplayGroup;
import com.brivivel.android.app.model.timeline.TimeLineItem;
import com.brivivel.android.app.model.timeline.custom.LoginTimelineItem;
import com.brivivel.android.app.model.timeline.custom.MapCustomTimeLineItem;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class TimeLineTest extends AppTestBase {

    @Test
    public void timelineShowsEntriesRecentsAndOwnItemsThenOlderAndNewer() {
        // Seeds the stored timeline with one quick poll before launch, so "Poll: Q?" can only come
        // from the persisted value; single quotes are swapped for double quotes to make valid
        // JSON.
        RuntimeEnvironment.getApplication().getSharedPreferences("storate_demo-app_demo-event", 0).edit()
                .putString("timeline", "[{'id':'tl-3','type':'quick-poll','date':'2026-03-14T11:00:00.000Z','entry':{'question':'Q?'}}]"
                        .replace('\'', '"')).commit();
        MainActivity a = start(APP, EVENT);
        idleUntil(() -> shows(content(a), "Ben Builder: 2 photos"));
        String shown = texts(content(a));
        assertTrue(shown.contains("Poll: Q?") && shown.contains("New attendees\nBen Builder\nAnna Attendee")
                && shown.contains("@democonf: See you tomorrow!") && shown.contains("Doors open at 8")
                && shown.contains("Sign in"));
        // Entries hidden from this viewer must be absent, and the keynote post must wait for the
        // refresh below.
        assertFalse(shown.contains("Carl Banned") || shown.contains("Only my own eyes") || shown.contains("Great keynote!"));
        ((TimeLineFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        idleUntil(() -> shows(content(a), "Great keynote!"));
    }

    @Test
    public void ownerSeesTheirHiddenPhotoOnceSignedIn() {
        MainActivity a = start(APP, EVENT);
        idleUntil(() -> shows(content(a), "Ben Builder: 2 photos"));
        signIn(a);
        a.getObjectGraph().get(SocialProvider.class).checkin(EVENT, "badge-demo").toBlocking().single();
        // Checking in with the demo badge and reloading the own attendee give the screen an
        // attendee of its own; after the refresh the group counts that user's hidden photo too, 3
        // photos instead of 2.
        a.getObjectGraph().get(ReactiveDataFacade.class).updateMyAttendee();
        ((TimeLineFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
        idleUntil(() -> shows(content(a), "Ben Builder: 3 photos"));
    }

    @Test
    public void loginPromptOpensSignUpAndGoesOnceSignedIn() {
        MainActivity a = start(APP, EVENT);
        idleUntil(() -> shows(content(a), "Sign in to get your badge and meet the attendees."));
        rows(content(a), "Sign in").get(0).performClick();
        idleUntil(() -> shows(content(a), "Sign up with your email"));
        ((EditText) a.findViewById(R.id.email_edit_text)).setText("demo@demo.example");
        ((EditText) a.findViewById(R.id.password_edit_text)).setText("demo");
        a.findViewById(R.id.signup_button).performClick();
        // Once the sign-up screen has left, going back must show the timeline with the keynote and
        // without the sign-in prompt.
        idleUntil(() -> !shows(content(a), "Sign up with your email"));
        a.onBackPressed();
        idleUntil(() -> shows(content(a), "Great keynote!"));
        assertFalse(shows(content(a), "Sign in"));
    }

    @Test
    public void singleModeAddsTheEventMapOnceDated() {
        MainActivity a = start(APP, EVENT);
        TimeLineCustomItemsProvider provider = a.getObjectGraph().get(TimeLineCustomItemsProvider.class);
        // The build is not single (bool resource builder_is_single); this provider is told it is.
        provider.mAppMetadataHelper = new AppMetadataHelper(a) {
            @Override
            public boolean isSingle() {
                return true;
            }
        };
        List<List<TimeLineItem>> emitted = new ArrayList<>();
        provider.customItemUpdates().subscribe(emitted::add);
        // Waits for a list of exactly two custom items: the login prompt first, then the event
        // map.
        idleUntil(() -> !emitted.isEmpty() && emitted.get(emitted.size() - 1).size() == 2);
        List<TimeLineItem> items = emitted.get(emitted.size() - 1);
        assertTrue(items.get(0) instanceof LoginTimelineItem);
        MapCustomTimeLineItem map = (MapCustomTimeLineItem) items.get(1);
        assertEquals("f-map", map.featureId);
        // %7C is the URL-encoded "|" between the two markers' latitude,longitude pairs.
        assertTrue(map.url.contains("markers=52.52,13.405%7C52.521,13.407"));
        // The first-seen date is saved: a list built again keeps it.
        emitted.clear();
        provider.customItemUpdates().subscribe(emitted::add);
        idleUntil(() -> !emitted.isEmpty());
        assertEquals(map.date, ((MapCustomTimeLineItem) emitted.get(0).get(1)).date);
    }

    /**
     * Parses six entries (three posts, two photo groups, one poll) and runs filterHidden for the
     * given attendee. It returns the ids kept, each group followed by the ids of the photos left
     * inside it.
     */
    private static String shown(String attendeeId) throws Exception {
        List<AbstractTimeLineContentItem> all = new ObjectMapper().readValue(("["
                + "{'type':'post','id':'a','entry':{'owner':{'id':'me'},'hidden':{'status':true,'by':'owner'}}},"
                + "{'type':'post','id':'b','entry':{'owner':{'id':'me'},'hidden':{'status':true,'by':'admin'}}},"
                + "{'type':'post','id':'c','entry':{'owner':{'id':'x'},'hidden':{'status':false}}},"
                + "{'type':'photo-group','id':'d','entry':[{'id':'1','entry':{'owner':{'id':'x'},'hidden':{'status':true}}},"
                + "{'id':'2','entry':{'owner':{'id':'x'}}}]},"
                + "{'type':'photo-group','id':'e','entry':[{'id':'3','entry':{'owner':{'id':'me'},'hidden':{'status':true}}}]},"
                + "{'type':'quick-poll','id':'f','entry':{'hidden':{'status':true,'by':'owner'}}}]").replace('\'', '"'),
                new ObjectMapper().getTypeFactory().constructCollectionType(List.class, AbstractTimeLineContentItem.class));
        StringBuilder ids = new StringBuilder();
        for (TimeLineItem item : TimeLineAgregator.filterHidden(all, attendeeId)) {
            ids.append(((AbstractTimeLineContentItem) item).id);
            if (item instanceof TimeLineDisplayGroup) {
                ((TimeLineDisplayGroup) item).entry.forEach(photo -> ids.append(photo.id));
            }
        }
        return ids.toString();
    }

    @Test
    public void filterHiddenShowsOwnHiddenPostsOnlyToTheOwner() throws Exception {
        // For "me", post a is hidden by its owner, who is me, and stays; b is hidden by an admin
        // and goes; c is not hidden. Group d keeps only photo 2. Neither photo 3, hidden without
        // "by": "owner", nor its group e shows. Poll f has no owner and goes. For anyone else, a
        // drops too, giving "cd2".
        assertEquals("acd2", shown("me"));
        assertEquals("cd2", shown("other"));
    }
}
