package com.brivivel.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.brivivel.android.app.annotations.AppId;
import com.brivivel.android.app.annotations.AppStageId;
import com.brivivel.android.app.annotations.EventId;
import com.brivivel.android.app.annotations.IsSingle;
import com.brivivel.android.app.rest.RestApiModule;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * The graph of one stage, plus'd on the app graph: the event (null for the app itself), its
 * preferences and the write thread of ReactivePersistanceEngine. The providers are singletons of
 * this graph built by the adapter, which also lists the injects.
 */
@dagger.Module(
        addsTo = BrivivelAppModule.class,
        includes = RestApiModule.class,
        complete = false,
        library = true
)
public class BrivivelActivityModule {

    private static HandlerThread sWriteThread;

    private final String mEventId;

    public BrivivelActivityModule(String eventId) {
        mEventId = eventId;
    }

    @Provides
    @EventId
    public String provideEventId() {
        return mEventId;
    }

    /** True inside one event: its screens check in to it. */
    @Provides
    @IsSingle
    public boolean provideIsSingle() {
        return mEventId != null;
    }

    @Provides
    @AppStageId
    public String provideAppStageId(@AppId String appId) {
        return mEventId != null ? mEventId : appId;
    }

    /**
     * ProfileSettingsFragment clears these by the same name on logout.
     */
    @Provides
    @Singleton
    public SharedPreferences provideSharedPreferences(Context context, @AppId String appId) {
        return context.getSharedPreferences(String.format("storate_%s_%s", appId, mEventId), Context.MODE_PRIVATE);
    }

    /**
     * All stages write on one background thread, started again if it has been quit.
     */
    @Provides
    @Singleton
    public Handler provideWriteHandler() {
        synchronized (BrivivelActivityModule.class) {
            if (sWriteThread == null || !sWriteThread.isAlive()) {
                sWriteThread = new HandlerThread("persistance-write");
                sWriteThread.start();
            }
            return new Handler(sWriteThread.getLooper());
        }
    }
}
