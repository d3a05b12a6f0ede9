/*
 * Sends usage events to the Keen analytics service. A single client is built when the singleton is
 * injected, using a one-thread executor, and is then pointed at a base URL and a project read from
 * system properties, with defaults. Each report starts from a map holding the app id, adds its own
 * fields, and is queued with addEventAsync under an event collection name.
 */
package com.brivivel.android.app.keen;

import com.brivivel.android.app.annotations.AppId;
import com.brivivel.android.app.model.features.base.Feature;

import io.keen.client.java.JavaKeenClientBuilder;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenProject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Usage reports to Keen; its base URL and project are settings (system properties). */
@Singleton
public class KeenHelper {

    private static final String WRITE_KEY = "<KEEN_WRITE_KEY>";

    private final KeenClient mClient;
    private final String mAppId;

    @Inject
    public KeenHelper(@AppId String appId) {
        mAppId = appId;
        // Reports are sent on one daemon thread, so they never keep the process alive.
        mClient = new JavaKeenClientBuilder()
                .withPublishExecutor(Executors.newSingleThreadExecutor(task -> {
                    final Thread thread = new Thread(task, "keen");
                    thread.setDaemon(true);
                    return thread;
                }))
                .build();
        // The properties are read once, at construction, so changing them later has no effect on
        // this client.
        mClient.setBaseUrl(System.getProperty("brivivel.keen.url", "https://api.keen.io"));
        // The third argument, the read key, is null; this class only adds events.
        mClient.setDefaultProject(new KeenProject(
                System.getProperty("brivivel.keen.project", "brivivel-demo"), WRITE_KEY, null));
    }

    public void reportFeature(Feature feature) {
        final Map<String, Object> event = event();
        event.put("feature_id", feature.id);
        event.put("feature_type", feature.type);
        event.put("feature_name", feature.name);
        // addEventAsync returns at once, and the event is published on the keen thread.
        mClient.addEventAsync("feature_opened", event);
    }

    public void reportCheckout(String eventId) {
        final Map<String, Object> event = event();
        event.put("event_id", eventId);
        mClient.addEventAsync("checkout", event);
    }

    private Map<String, Object> event() {
        final Map<String, Object> event = new HashMap<>();
        event.put("app_id", mAppId);
        return event;
    }
}
