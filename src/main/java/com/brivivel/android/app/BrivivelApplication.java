package com.brivivel.android.app;

import android.app.Application;
import android.content.Context;

import dagger.ObjectGraph;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class BrivivelApplication extends Application {

    private final Map<String, ObjectGraph> mObjectGraphs = new HashMap<>();

    public static BrivivelApplication getApp(Context context) {
        return (BrivivelApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Trees are static, so a second application in the same process (tests) plants only one.
        Timber.uprootAll();
        Timber.plant(new Timber.DebugTree());
    }

    /**
     * One graph per app id, created on first use. Fragments may ask for it off the main thread.
     */
    public synchronized ObjectGraph getObjectGraph(String appId) {
        ObjectGraph graph = mObjectGraphs.get(appId);
        if (graph == null) {
            graph = ObjectGraph.create(new BrivivelAppModule(this, appId));
            mObjectGraphs.put(appId, graph);
        }
        return graph;
    }
}
