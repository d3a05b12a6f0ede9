/*
 * Builds the extra timeline entries, a login prompt and a static map, from the latest profile,
 * application config and saved first-seen dates. customItemUpdates combines three streams, bundles
 * their newest values into a CustomItemsDataBundle, and rebuilds the item list from scratch on
 * each emission. Each item's date comes from a map of dates stored as JSON in SharedPreferences. A
 * date is created and persisted the first time its key is needed, so an item keeps its date across
 * rebuilds and restarts.
 */
package com.brivivel.android.app.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.brivivel.android.app.R;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.timeline.TimeLineItem;
import com.brivivel.android.app.model.timeline.custom.LoginTimelineItem;
import com.brivivel.android.app.model.timeline.custom.MapCustomTimeLineItem;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.DataUtils;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TimeLineCustomItemsProvider {

    private static final String CUSTOM_ITEMS_TIMESTAMPS = "custom_times_timestamps";
    private static final String LOGIN_CUSTOM_ITEM_DATE = "login_custom_item_date";
    private static final String ABOUT_CUSTOM_ITEM_DATE = "about_custom_item_date";

    @Inject AppMetadataHelper mAppMetadataHelper;
    @Inject Context mContext;
    @Inject HoustonProvider mHoustonProvider;
    @Inject ReactiveDataFacade mReactiveDataFacade;
    @Inject SharedPreferences mSharedPreferences;
    @Inject ObjectMapper mObjectMapper;

    /**
     * Shorter side of the display in pixels, used as the map image width.
     */
    private final int screenWidth;

    @Inject
    public TimeLineCustomItemsProvider(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Taking the smaller dimension gives the same width in portrait and landscape: 1080x1920
        // and 1920x1080 both yield 1080.
        screenWidth = Math.min(width, height);
    }

    public Observable<List<TimeLineItem>> customItemUpdates() {
        // combineLatest waits until all three sources have emitted once. After that, a new value
        // from any one of them triggers a full rebuild using the latest value of the other two.
        return Observable.combineLatest(mReactiveDataFacade.getProfileUpdates(),
                mHoustonProvider.getApplicationConfig(),
                getSavedDatesUpdates(),
                TimeLineCustomItemsProvider::createDataBundle)
                .map(this::buildCustomItems);
    }

    private static CustomItemsDataBundle createDataBundle(Profile profile,
                                                          AppStageConfig appConfig,
                                                          Map<String, Date> dates) {
        return new CustomItemsDataBundle(profile, appConfig, dates);
    }

    /**
     * Returns zero, one or two items: the login item first, when present, then the map item.
     */
    private List<TimeLineItem> buildCustomItems(CustomItemsDataBundle data) {

        final Map<String, Date> dates = data.savedTimestamps;
        final AppStageConfig appConfig = data.config;

        final List<TimeLineItem> customItems = new ArrayList<>(4);

        // The map in the bundle is mutated here when a key is missing, so later lookups within the
        // same build see the new date.
        final Func1<String, Date> getDateOrNow = key -> getOrCreateSavedDate(dates, key);

        // A null profile stands for a signed-out user, and only then is the login item added.
        if (data.profile == null) {
            final Date loginDate = getDateOrNow.call(LOGIN_CUSTOM_ITEM_DATE);
            customItems.add(new LoginTimelineItem(loginDate));
        }

        if (mAppMetadataHelper.isSingle()) {
            // Map items are only produced when the helper reports a single app, and the map must
            // have at least one MapFeature in the config.
            final List<MapFeature> mapFeatures = appConfig.data.getFeaturesByClass(MapFeature.class);
            if (mapFeatures.size() > 0) {
                // When there are several map features, the one the PriorityComparator orders first
                // is used.
                final MapFeature mapFeature = Collections.min(mapFeatures, new DataUtils.PriorityComparator());
                final int mapHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.timeline_map_height);
                // A feature with a null places array produces no map item, but an empty array
                // still builds a URL with no markers.
                if (mapFeature.places != null) {

                    Utils.StatiGoogleMapBuilder builder = Utils.StatiGoogleMapBuilder.create(screenWidth, mapHeight, 2);
                    // A fixed zoom is set only for a lone marker. With two or more markers, no
                    // zoom is passed to the builder.
                    if (mapFeature.places.length == 1) {
                        builder = builder.zoom(13);
                    }
                    for (Place place : mapFeature.places) {
                        builder = builder.addMarker(place.lat, place.lng);
                    }
                    final String url = builder.build();
                    // Keyed by feature id, so each map feature keeps its own first-seen date,
                    // separate from the login date.
                    final Date date = getDateOrNow.call(mapFeature.id);
                    final String label = mAppMetadataHelper.getApplicationName();
                    final MapCustomTimeLineItem mapCustomItem = new MapCustomTimeLineItem(date, url, mapFeature.id, label);
                    customItems.add(mapCustomItem);
                }
            }
        }

        return customItems;
    }

    // Returns the stored date for the key, or stores and persists the current date if none exists yet.
    private Date getOrCreateSavedDate(Map<String, Date> dates, String key) {
        Date date = dates.get(key);
        if (date == null) {
            date = new Date();
            dates.put(key, date);
            try {
                // The whole map is rewritten under one key. If serialization fails, the date is
                // still returned but not stored, so a later read may create a new one.
                final String saveValue = mObjectMapper.writeValueAsString(dates);
                mSharedPreferences.edit()
                        .putString(CUSTOM_ITEMS_TIMESTAMPS, saveValue)
                        .apply();
            } catch (JsonProcessingException ignored) {}
        }

        return date;
    }

    private Observable<Map<String, Date>> getSavedDatesUpdates() {
        // The leading just() forces an immediate read of the stored dates, so combineLatest can
        // start. The second source supplies later change notifications.
        return Observable.concat(
                Observable.just(CUSTOM_ITEMS_TIMESTAMPS),
                RxUtils.getSharedPrefUpdateObservable(mSharedPreferences, CUSTOM_ITEMS_TIMESTAMPS))
            .observeOn(Schedulers.io())
            .map(s -> readSavedDates(s));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Date> readSavedDates(String key) {
        // The "{}" default turns a missing preference into an empty map rather than a parse error.
        final String value = mSharedPreferences.getString(key, "{}");
        final Map<String, Date> savedDates;
        try {
            savedDates = mObjectMapper.readValue(value,
                    mObjectMapper.getTypeFactory().constructMapType(HashMap.class, String.class, Date.class));
        } catch (IOException e) {
            // Any unreadable or malformed stored value falls back to an empty map, so every item
            // gets a fresh date.
            return new HashMap<>();
        }

        return savedDates;
    }

    /**
     * Plain holder for the three combined values. The profile may be null, so readers must check
     * it.
     */
    static class CustomItemsDataBundle {

        Profile profile;
        AppStageConfig config;
        Map<String, Date> savedTimestamps;

        private CustomItemsDataBundle(Profile profile, AppStageConfig config, Map<String, Date> savedTimestamps) {
            this.profile = profile;
            this.config = config;
            this.savedTimestamps = savedTimestamps;
        }
    }
}
