/*
 * Runs the persistence engine inside the app. A second launch after the backend stops must show
 * the same post and menu entry as the first, so both come from stored data. A second test
 * registers a fetch under key "k" that the test answers by hand. It checks that the later-started
 * of two overlapping updates is the value kept, and that a stored value that no longer parses is
 * fetched again.
 */
package com.brivivel.android.app.providers;

import static org.junit.Assert.*;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.activities.MainActivity;
import com.fasterxml.jackson.databind.type.TypeFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ReactivePersistanceEngineTest extends AppTestBase {

    @Test
    public void startsOfflineFromPersistedData() {
        MainActivity first = start(APP, EVENT);
        idleUntil(() -> shows(content(first), "Great keynote!") && shows(menu(first), "Venue map"));
        backend.stop();
        MainActivity a = start(APP, EVENT);
        idleUntil(() -> shows(content(a), "Great keynote!") && shows(menu(a), "Venue map"));
    }

    @Test
    public void keepsNewestResponseAndRefetchesBadCache() {
        ReactivePersistanceEngine engine = start(APP, EVENT).getObjectGraph().get(ReactivePersistanceEngine.class);
        List<PublishSubject<String>> replies = new ArrayList<>();
        // Each fetch gets a new subject that the loop answers by hand; from the twenty-first fetch
        // on, the answer is immediate, which the bad-cache step at the end needs.
        engine.<String, Object>addItem("k", (cached, action) -> {
            replies.add(PublishSubject.create());
            return replies.size() > 20 ? Observable.just("fetched") : replies.get(replies.size() - 1);
        }, TypeFactory.defaultInstance().constructType(String.class));

        // ten rounds, so that some come within one millisecond
        for (int i = 0; i < 20; i += 2) {
            Observable<?> older = engine.update("k");
            Observable<?> newer = engine.update("k");
            replies.get(i + 1).onNext("new" + i);
            replies.get(i + 1).onCompleted();
            newer.toBlocking().last();
            // The older fetch answers last, yet the stored value must stay the newer reply, kept
            // as a JSON string with its quotes.
            replies.get(i).onNext("old");
            replies.get(i).onCompleted();
            older.toBlocking().last();
            assertEquals("\"new" + i + "\"", engine.getPrefs("k").getString("k", null));
        }

        engine.getPrefs("k").edit().putString("k", "{bad").commit();
        assertEquals("fetched", engine.getUpdatesFor("k").toBlocking().first());
        assertEquals("\"fetched\"", engine.getPrefs("k").getString("k", null));
    }
}
