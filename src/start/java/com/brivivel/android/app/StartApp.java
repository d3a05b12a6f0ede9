/*
 * Launches MainActivity with no extras and waits until the left menu shows MENU and the content
 * has text. It then lets late work settle and prints the title, the content texts and the menu
 * texts.
 */
package com.brivivel.android.app;

import com.brivivel.android.app.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The program's start (README): the stub backend with the demo data on loopback (AppTestBase),
 * MainActivity under Robolectric as the launcher starts it, then what the screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleUntil fails the run after ten seconds if this never holds.
        idleUntil(() -> menu(activity) != null && shows(menu(activity), "MENU") && !texts(content(activity)).isEmpty());
        // Let the last of the background work show.
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        System.out.println("Title: " + activity.getActionBar().getTitle());
        System.out.println("Content:\n" + texts(content(activity)));
        System.out.println("Left menu:\n" + texts(menu(activity)));
    }
}
