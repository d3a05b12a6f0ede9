/*
 * Registers a loader that fetches the app stage's config and lets the engine store it.
 * getApplicationConfig reads the stored value and its later changes; refresh asks the engine to
 * run the loader again.
 */
package com.brivivel.android.app.providers;

import com.brivivel.android.app.annotations.AppStageId;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.rest.RestClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;

/**
 * The config of the stage (the app, or one event), kept by ReactivePersistanceEngine under
 * {@link #KEY}.
 */
@Singleton
public class HoustonProvider {

    private static final String KEY = "config";

    private final ReactivePersistanceEngine mEngine;

    @Inject
    public HoustonProvider(ReactivePersistanceEngine engine, RestClient restClient, ObjectMapper mapper,
                           @AppStageId String appStageId) {
        mEngine = engine;
        // The Func0 cast picks the addItem overload that takes a loader with no arguments;
        // appStageId is captured once, at injection.
        mEngine.addItem(KEY, (Func0<Observable<? extends Object>>) () -> restClient.getConfig(appStageId),
                mapper.getTypeFactory().constructType(AppStageConfig.class));
    }

    /**
     * Emits the stored config (fetched when there is none), then again on every change, on the main
     * thread: the screens apply it to their views.
     */
    @SuppressWarnings("unchecked")
    public Observable<AppStageConfig> getApplicationConfig() {
        return mEngine.getUpdatesFor(KEY).observeOn(AndroidSchedulers.mainThread());
    }

    public void refresh() {
        // The call's result is not used here; the new config reaches screens through
        // getApplicationConfig's stream.
        mEngine.update(KEY);
    }
}
