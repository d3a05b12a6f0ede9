package com.brivivel.android.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.brivivel.android.app.annotations.AppId;
import com.brivivel.android.app.annotations.ForApplication;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * The graph of one app id. AppMetadataHelper and KeenHelper are app-wide singletons built from
 * their own @Inject constructor or fields (see the adapter); its injects are listed there.
 */
@dagger.Module(library = true)
public class BrivivelAppModule {

    private final Application mApplication;
    private final String mAppId;

    public BrivivelAppModule(Application application, String appId) {
        mApplication = application;
        mAppId = appId;
    }

    @Provides
    public Context provideContext() {
        return mApplication;
    }

    @Provides
    @Singleton
    @ForApplication
    public SharedPreferences provideApplicationPreferences() {
        return mApplication.getSharedPreferences(String.format("app_%s", mAppId), Context.MODE_PRIVATE);
    }

    @Provides
    @AppId
    public String provideAppId() {
        return mAppId;
    }

    @Provides
    @Singleton
    public ObjectMapper provideObjectMapper() {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
