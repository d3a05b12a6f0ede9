/*
 * Persists registered values as JSON in SharedPreferences and exposes them as RxJava streams. Each
 * key is registered through addItem with an update function and a Jackson type, and is stored in
 * either the injected default preferences or the application-wide ones. update runs the function
 * on the current cached value and, on the write handler's thread, saves the result only if no
 * newer update for that key has begun. getCached reads the stored string and reuses the in-memory
 * object when that string matches the one last parsed or written; otherwise it parses the string
 * again. getUpdatesFor joins the cached value with a re-read on each preference change
 * notification.
 */
package com.brivivel.android.app.providers;

import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.brivivel.android.app.annotations.ForApplication;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

import timber.log.Timber;

public class ReactivePersistanceEngine {

    protected static final String TAG = "Persistance";

    /**
     * Last parsed or written object per key; it is also the lock that guards this map together
     * with mLastSharedPrefValues.
     */
    private final Map<String, Object> mMemoryCache = new HashMap<>();
    /**
     * Registrations by key; every other method looks the key up here, so a key must be added
     * before getUpdatesFor, update or getPrefs is called with it.
     */
    private Map<String, PersistableItem> mPersistableItemMap = new HashMap<>();

    @Inject
    protected SharedPreferences mSharedPreferences;

    @Inject
    @ForApplication
    protected SharedPreferences mApplicationSharedPreferences;

    @Inject
    protected ObjectMapper mMapper;

    @Inject
    protected Handler writeHandler;

    /**
     * Newest request stamp per key, written by update on the caller's thread and read on the write
     * handler's thread.
     */
    private Map<String, Long> mRequestTimes = new ConcurrentHashMap<>();
    private final AtomicLong mRequestCounter = new AtomicLong();
    /**
     * JSON string that produced the entry in mMemoryCache for each key; while the preference still
     * holds exactly this string, parsing is skipped.
     */
    private Map<String, String> mLastSharedPrefValues = new HashMap<>();

    /**
     * Computes a new value from the cached one, which is null when none could be read, and an
     * optional action supplied by the caller.
     */
    public interface Updatable<T, A> {
        Observable<T> update(T cachedResult, A action);
    }

    public <T, A> void addItem(String key, Updatable<T, A> updatableFunc, JavaType javaType) {
        mPersistableItemMap.put(key, new PersistableItem<T, A>(updatableFunc, javaType));
    }

    /**
     * Same as the three-argument form, but appWide true stores the value in the application-wide
     * preferences instead of the default ones.
     */
    public <T, A> void addItem(String key, Updatable<T, A> updatableFunc, JavaType javaType, boolean appWide) {
        mPersistableItemMap.put(key, new PersistableItem(updatableFunc, javaType, appWide));
    }

    /**
     * Adapts a function of the cached value alone; any action passed to update is ignored.
     */
    public <T> void addItem(String key, final Func1<T, Observable<T>> updatableFunc, JavaType javaType) {
        mPersistableItemMap.put(key, new PersistableItem(new Updatable<T, Object>() {
            @Override
            public Observable<T> update(T cached, Object action) {
                return updatableFunc.call(cached);
            }
        }, javaType));
    }

    /**
     * Adapts a function that ignores both the cached value and the action.
     */
    public void addItem(String key, final Func0<Observable<? extends Object>> updatableFunc, JavaType javaType) {
        mPersistableItemMap.put(key, new PersistableItem(new Updatable<Object, Object>() {
            @Override
            public Observable<Object> update(Object cached, Object action) {
                return (Observable<Object>) updatableFunc.call();
            }
        }, javaType));
    }

    public Observable getUpdatesFor(final String key) {
        // Emits the stored value; if nothing is stored or reading it fails, runs update instead,
        // and if that fails too, emits nothing and completes.
        final Observable<Object> local = getCached(key)
                .onErrorResumeNext(throwable -> update(key))
                .onErrorResumeNext(Observable.empty());

        // After the first value, each change notification for the key re-reads it on the
        // computation scheduler; read errors are skipped so the stream stays open, and concatMap
        // keeps the reads in notification order.
        final Observable<Object> remote = RxUtils.getSharedPrefUpdateObservable(getPrefs(key), key)
                .observeOn(Schedulers.computation())
                .concatMap(any -> getCached(key)
                        .onErrorResumeNext(Observable.empty()));

        // concat subscribes to remote only after local completes; replay(1).refCount shares one
        // upstream subscription, gives each new subscriber the latest value and unsubscribes
        // upstream when the last subscriber leaves.
        return Observable.concat(local, remote)
                .replay(1)
                .refCount();
    }

    /**
     * Only the newest request per key may write its result. Each call stamps the key with a new
     * sequence number (calls within one millisecond would share a time), and an older response
     * that arrives later is logged and dropped.
     */
    public Observable update(final String key, Object action) {
        final long requestTime = mRequestCounter.incrementAndGet();
        mRequestTimes.put(key, requestTime);

        final Updatable updatable = mPersistableItemMap.get(key).updatable;

        // A missing or unreadable cache becomes null for the update function instead of failing
        // the update.
        final Observable response = getCached(key)
                .onErrorReturn(throwable -> null)
                .flatMap((cached) -> updatable.update(cached, action))
                .observeOn(AndroidSchedulers.handlerThread(writeHandler))
                .doOnNext((processedResponse) -> {
                    // A later call to update for the same key has replaced the stamp, so this
                    // older result is not saved.
                    if(mRequestTimes.get(key).equals(requestTime)) {
                        try {
                            String resultStr = mMapper.writeValueAsString(processedResponse);
                            // This is recorded before the preference write, so getCached sees its
                            // own string and returns the in-memory object without parsing the JSON
                            // again. Both maps change together under the cache's lock.
                            synchronized (mMemoryCache) {
                                mMemoryCache.put(key, processedResponse);
                                mLastSharedPrefValues.put(key, resultStr);
                            }
                            // commit writes synchronously and returns false on failure; the loop
                            // repeats it until it reports success, holding the write handler
                            // meanwhile.
                            boolean done;
                            do {
                                done = getPrefs(key).edit().putString(key, resultStr).commit();
                                if(!done) {
                                    Timber.d("changes did'n commited for %s, retrying", key);
                                }
                            } while (!done);

                        } catch (JsonProcessingException e) {
                            // On a serialization failure neither the memory maps nor the
                            // preference change, and the item is still emitted downstream.
                            Timber.e(e, "can not save updated result %s for key %s", processedResponse, key);
                        }
                    } else {
                        Timber.d("result received, but request is outdated. key=%s", key);
                    }

                })
                //just in order to ensure that processing happened in computation scheduler
                .observeOn(Schedulers.computation())
                .cache();

        // Subscribing here starts the update at once even if the caller never subscribes; cache()
        // makes later subscribers share this same run instead of calling the update function
        // again.
        response
                .subscribe(processedResponse -> {}, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "error happened while updating '%s'", key);
                    }
                });

        return response;
    }

    /**
     * Runs update with a null action.
     */
    public Observable update(final String key) {
        return update(key, null);
    }

    @SuppressWarnings("unchecked")
    private Observable<Object> getCached(final String key) {
        Observable<Object> obs;
        final String str;
        // The literal string "null" is how Jackson writes a null value, so it is answered without
        // parsing.
        if(getPrefs(key).contains(key)) {
            str = getPrefs(key).getString(key, null);
            if("null".equals(str)) {
                return Observable.from((Object)null);
            }
        } else str = null;

        // This error is what makes getUpdatesFor fall back to update, and what update turns into a
        // null cached value.
        if(str == null) {
            obs = Observable.error(new RuntimeException("nothing was saved yet"));
        } else {
            final boolean parsed;
            final Object memory;
            synchronized (mMemoryCache) {
                parsed = str.equals(mLastSharedPrefValues.get(key));
                memory = mMemoryCache.get(key);
            }
            // The preference still holds the string last parsed or written, so the stored object
            // is reused.
            if(parsed) {
                obs = Observable.from(memory);
            } else {
                // Async.start runs the parse on the io scheduler as soon as getCached is called,
                // not on subscription.
                obs = Async.start(() -> {
                    try {
                        Object res = mMapper.readValue(str, mPersistableItemMap.get(key).javaType);
                        synchronized (mMemoryCache) {
                            mMemoryCache.put(key, res);
                            mLastSharedPrefValues.put(key, str);
                        }
                        return res;
                    } catch (Exception e) {
                        Log.e(TAG, "error happend", e);
                        // An unparsable value is removed, so the next read reports nothing saved
                        // and getUpdatesFor falls back to update.
                        getPrefs(key).edit().remove(key).apply();
                        throw new RuntimeException(e);
                    }
                }, Schedulers.io());
            }
        }
        return obs;
    }

    /**
     * Chooses the preferences file from the item's registration flag; the key must already be
     * registered.
     */
    public SharedPreferences getPrefs(String key) {
        return mPersistableItemMap.get(key).isApplicationWide ? mApplicationSharedPreferences : mSharedPreferences;
    }

    /**
     * Registration record holding the update function, the Jackson type used to parse the stored
     * JSON, and which preferences file stores it.
     */
    private class PersistableItem<T, A> {
        final boolean isApplicationWide;
        final Updatable<T, A> updatable;
        final JavaType javaType;
        public PersistableItem(Updatable<T, A> updatable, JavaType javaType) {
            this(updatable, javaType, false);
        }
        public PersistableItem(Updatable<T, A> updatable, JavaType javaType, boolean isApplicationWide) {
            this.updatable = updatable;
            this.javaType = javaType;
            this.isApplicationWide = isApplicationWide;
        }
    }
}
