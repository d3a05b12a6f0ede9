package com.brivivel.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.StubBackend;

import com.brivivel.android.app.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The program's start (README): the stub backend with the demo data on loopback, MainActivity
 * under Robolectric against it, then what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        final StubBackend backend = StubBackend.start(new File(System.getProperty("demo.data", "stubs/demo.json")));
        System.setProperty("brivivel.api.url", backend.url());
        System.setProperty("brivivel.upload.url", backend.url() + "/upload/");
        System.setProperty("brivivel.keen.url", backend.url());
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Background work posts its results to the paused main looper.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("Title: " + activity.getActionBar().getTitle());
            System.out.println("Content:" + texts(activity.findViewById(R.id.content_frame)));
            // The closed drawer is invisible: its menu is read as it shows when opened.
            System.out.println("Left menu:" + texts(((ViewGroup) activity.findViewById(R.id.left_menu_frame)).getChildAt(0)));
        } finally {
            backend.stop();
        }
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? "\n  " + text : "";
        }
        final StringBuilder result = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result.toString();
    }
}
