/*
 * Rx bridges: SharedPreferences change callbacks become an Observable whose subscription owns the
 * listener, and a list is pushed through an Observable pipeline with a blocking collect.
 */
package com.brivivel.android.app.utils.rx;

import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

public class RxUtils {

    /** SharedPreferences holds its listeners weakly, so subscribed ones are held here. */
    private static final Set<SharedPreferences.OnSharedPreferenceChangeListener> sListeners =
            Collections.synchronizedSet(new HashSet<>());

    /**
     * Emits the key each time its value changes (or the preferences are cleared), until
     * unsubscribed.
     */
    public static Observable<String> getSharedPrefUpdateObservable(SharedPreferences prefs, String key) {
        return Observable.create(subscriber -> {
            SharedPreferences.OnSharedPreferenceChangeListener listener = (p, changedKey) -> {
                // changedKey is null on a clear; either way the value emitted is the watched key.
                if (changedKey == null || changedKey.equals(key)) {
                    subscriber.onNext(key);
                }
            };
            sListeners.add(listener);
            prefs.registerOnSharedPreferenceChangeListener(listener);
            // Unsubscribing unregisters the listener and drops the strong reference held for it.
            subscriber.add(Subscriptions.create(() -> {
                prefs.unregisterOnSharedPreferenceChangeListener(listener);
                sListeners.remove(listener);
            }));
        });
    }

    /** Runs the list's items through the function and collects what comes out. */
    public static <T> List<T> traverse(List<T> list, Func1<Observable<T>, Observable<T>> function) {
        // Blocks until the function's Observable completes. toList emits one list even when
        // nothing passes, so a filter that keeps odd numbers turns [1,2,3] into [1,3] and an empty
        // list into an empty list.
        return function.call(Observable.from(list)).toList().toBlocking().single();
    }
}
