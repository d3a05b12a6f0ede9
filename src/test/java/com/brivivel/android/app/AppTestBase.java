/*
 * Base class for Robolectric tests. Each test gets a freshly started backend loaded from
 * stubs/demo.json, helpers to start MainActivity, sign in and reach the account settings, and
 * helpers that read the text the views show. A typical test calls start, optionally signIn, then
 * idleUntil a text condition built from shows, texts or row. Subclasses may replace backend;
 * stopBackend stops whichever instance it holds at the end.
 */
package com.brivivel.android.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import backend.StubBackend;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub backend with the demo data for each test and points the app's settings at it.
 * Robolectric's main looper is paused: {@link #idleUntil} runs it while background work finishes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String APP = "demo-app";
    protected static final String EVENT = "demo-event";

    protected StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start(new File("stubs/demo.json"));
        // These properties point the app's URLs at the backend and must be set before start
        // creates an activity; upload gets its own path under the same URL.
        System.setProperty("brivivel.api.url", backend.url());
        System.setProperty("brivivel.upload.url", backend.url() + "/upload/");
        System.setProperty("brivivel.keen.url", backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** MainActivity as the app starts it: for the app id, or inside an event when eventId is given. */
    protected MainActivity start(String appId, String eventId) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        BaseAppActivity.putArgs(intent, appId, eventId);
        // setup() runs the activity through create, start and resume; idle then drains what those
        // steps posted to the paused main looper.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Signs the demo user in through the app's own calls, as its sign-up screen does. */
    protected void signIn(BaseAppActivity activity) {
        // These calls block: single expects exactly one emission, and first takes only the
        // profile's first update.
        activity.getObjectGraph().get(SocialProvider.class).signup("demo@demo.example", "demo")
                .toBlocking().single();
        activity.getObjectGraph().get(ReactiveDataFacade.class).updateProfile().toBlocking().first();
    }

    /** Signs in at the app's stage and opens the account settings from the left menu. */
    protected MainActivity openAccountSettings() {
        final MainActivity activity = start(APP, null);
        signIn(activity);
        final View settings = menu(activity).findViewById(R.id.account_settings_container);
        // Waits for the settings entry to become visible, which happens asynchronously after
        // sign-in, before clicking it.
        idleUntil(() -> settings.getVisibility() == View.VISIBLE);
        settings.performClick();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleUntil(BooleanSupplier condition) {
        // Ten-second deadline. The condition is checked after each idle, and the 20 ms sleep gives
        // background threads time to post their results.
        final long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts a user sees in the view, rows of lists laid out first. */
    protected static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        final StringBuilder result = new StringBuilder();
        if (view instanceof ViewGroup) {
            if (view instanceof AbsListView) {
                // Lists create their row views only when laid out, so they are measured and laid
                // out at a fixed 480 by 4000 px before their children are read.
                view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 480, 4000);
            }
            // Depth-first, in child order; a Button counts too, since it is a TextView.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result.toString();
    }

    /** The content screen's view. */
    protected static View content(BaseAppActivity activity) {
        return activity.findViewById(R.id.content_frame);
    }

    /** The left menu as it shows when the drawer is opened. */
    protected static View menu(BaseAppActivity activity) {
        // getChildAt returns null while the frame is empty, which StartApp checks for.
        return ((ViewGroup) activity.findViewById(R.id.left_menu_frame)).getChildAt(0);
    }

    /** The row of the list that starts with the text, laid out first; fails when there is none. */
    protected static View row(ViewGroup list, String text) {
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith(text)) {
                return list.getChildAt(i);
            }
        }
        fail(text + " not in " + texts(list));
        // Never reached, because fail throws, but Java still requires a return.
        return null;
    }

    protected static boolean shows(View view, String text) {
        // A plain substring test on the joined texts, so it can also match across view boundaries.
        return texts(view).contains(text);
    }
}
