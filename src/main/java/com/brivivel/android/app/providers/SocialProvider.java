/*
 * Wraps the backend calls that act for the user: each public method builds a string map body,
 * reads the stored token fresh from the app-wide preferences and hands both to RestClient,
 * sometimes reshaping the answer. signup and logout are the only writers of the token, so
 * isSignedIn and every later call follow whatever they last stored. The returned Observables are
 * lazy: the request, and any preference write hooked onto it, only happen once the caller
 * subscribes.
 */
package com.brivivel.android.app.providers;

import android.content.SharedPreferences;

import com.brivivel.android.app.annotations.AppId;
import com.brivivel.android.app.annotations.AppStageId;
import com.brivivel.android.app.annotations.ForApplication;
import com.brivivel.android.app.model.ItemsResponse;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.model.events.Event;
import com.brivivel.android.app.model.features.items.News;
import com.brivivel.android.app.model.features.items.Tweet;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.rest.RestClient;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

/**
 * Profile, badge, check-in, Eventbrite and recent-items calls. The signed-in user's token is kept
 * in the app-wide preferences under {@link #TOKEN_KEY}.
 */
@Singleton
public class SocialProvider {

    /**
     * Key of the token in the app-wide preferences; signup writes it, logout removes it, getToken
     * reads it.
     */
    private static final String TOKEN_KEY = "user_token";

    private final RestClient mRestClient;
    private final SharedPreferences mAppPreferences;
    /**
     * mAppId addresses the apps paths (event-code entry) and mAppStageId the stages paths (the
     * recent lists); the two are not interchangeable.
     */
    private final String mAppId;
    private final String mAppStageId;

    @Inject
    public SocialProvider(RestClient restClient, @ForApplication SharedPreferences appPreferences,
                          @AppId String appId, @AppStageId String appStageId) {
        mRestClient = restClient;
        mAppPreferences = appPreferences;
        mAppId = appId;
        mAppStageId = appStageId;
    }

    /** The signed-in user's token, or null. */
    public String getToken() {
        // Read on every call rather than cached, so a token stored or removed by signup or logout
        // is seen by the very next request.
        return mAppPreferences.getString(TOKEN_KEY, null);
    }

    public boolean isSignedIn() {
        return getToken() != null;
    }

    public Observable<EventbriteAttendee> eventbriteVerifyBarcode(String barcode, String eventId) {
        // Barcode verification sends no token, so it works before anyone is signed in.
        return mRestClient.eventbriteVerifyBarcode(eventId, body("barcode", barcode));
    }

    public Observable<EventbriteAttendee> eventbriteVerifyOrder(String email, String orderId, String eventId) {
        final Map<String, String> body = body("email", email);
        body.put("orderId", orderId);
        return mRestClient.eventbriteVerifyOrder(eventId, body);
    }

    public Observable<Map<String, String>> eventbriteCheckin(String badgeId, String email, String orderId,
                                                             String barcode, String eventId) {
        final Map<String, String> body = body("badgeId", badgeId);
        body.put("email", email);
        body.put("orderId", orderId);
        body.put("barcode", barcode);
        // Every key is put even when its value is null, so the body always has the same four keys.
        return mRestClient.eventbriteCheckin(eventId, body, getToken());
    }

    public Observable<Map<String, String>> checkin(String eventId, String badgeId) {
        return mRestClient.checkin(eventId, body("badgeId", badgeId), getToken());
    }

    public Observable<Map<String, String>> checkout(String eventId) {
        // Checkout has no fields to send, but the endpoint takes a body, so an empty map goes
        // along.
        return mRestClient.checkout(eventId, new HashMap<>(), getToken());
    }

    /** Gives the new badge's {id, rev}. */
    public Observable<String[]> badgeCreate(String name, String icon, String company, String position,
                                            String objective) {
        // The Badge answer is cut down to {id, rev}; the rev is what a later badgeSave must send
        // back.
        return mRestClient.badgeCreate(badgeAttrs(name, icon, company, position, objective), getToken())
                .map(SocialProvider::idAndRev);
    }

    /** Gives the saved badge's {id, rev}. */
    public Observable<String[]> badgeSave(String id, String rev, String name, String icon, String company,
                                          String position, String objective) {
        final Map<String, String> attrs = badgeAttrs(name, icon, company, position, objective);
        // rev is added to the same attribute map badgeCreate sends, so create and save share one
        // body shape plus this key.
        attrs.put("rev", rev);
        return mRestClient.badgeSave(id, attrs, getToken()).map(SocialProvider::idAndRev);
    }

    public Observable<Map<String, String>> badgeSettings(String badgeId, String key, boolean value) {
        final Map<String, String> body = body("key", key);
        // The boolean goes over as the string "true" or "false", since every body value here is a
        // string.
        body.put("value", Boolean.toString(value));
        return mRestClient.badgeSettings(badgeId, body, getToken());
    }

    public Observable<Map<String, String>> profileSettings(String key, String value) {
        final Map<String, String> body = body("key", key);
        body.put("value", value);
        return mRestClient.profileSettings(body, getToken());
    }

    /** Gives the server's status. */
    public Observable<String> profileConnect(SocialNetwork network, String id, String metadataJson) {
        final Map<String, String> body = body("id", id);
        body.put("metadata", metadataJson);
        // The network travels as its enum constant name in the path; only the "status" entry of
        // the answer is passed on.
        return mRestClient.profileConnect(network.name(), body, getToken()).map(resp -> resp.get("status"));
    }

    /** Gives the server's status. */
    public Observable<String> profileDisconnect(SocialNetwork network, String id) {
        return mRestClient.profileDisconnect(network.name(), getToken()).map(resp -> resp.get("status"));
    }

    /** Forgets the token once the server has logged out. */
    public Observable<Map<String, String>> logout() {
        // The token is removed in doOnNext, so only after the server answers; if the call fails
        // the token stays and the user remains signed in locally. commit writes synchronously.
        return mRestClient.logout(new HashMap<>(), getToken())
                .doOnNext(resp -> mAppPreferences.edit().remove(TOKEN_KEY).commit());
    }

    /** Signs in or up (or links the email to the signed-in profile), stores and gives the token. */
    public Observable<String> signup(String email, String password) {
        final Map<String, String> body = body("email", email);
        body.put("password", password);
        // The current token, null when nobody is signed in, decides on the server whether the
        // email is linked to that profile or signs in or up; the returned token then replaces the
        // stored one before subscribers see it.
        return mRestClient.signup(body, getToken())
                .map(resp -> resp.get("token"))
                .doOnNext(token -> mAppPreferences.edit().putString(TOKEN_KEY, token).commit());
    }

    public Observable<Event> enterEventCode(String code) {
        return mRestClient.enterEventCode(mAppId, body("code", code), getToken());
    }

    public Observable<ItemsResponse<Attendee>> recentAttendees() {
        // The recent lists need no token and are addressed by the stage id, not the app id.
        return mRestClient.getRecentAttendees(mAppStageId);
    }

    public Observable<ItemsResponse<Tweet>> recentTweets() {
        return mRestClient.getRecentTweets(mAppStageId);
    }

    public Observable<ItemsResponse<News>> recentNews() {
        return mRestClient.getRecentNews(mAppStageId);
    }

    /**
     * Returns a mutable HashMap so callers can put further keys after the first.
     */
    private static Map<String, String> body(String key, String value) {
        final Map<String, String> body = new HashMap<>();
        body.put(key, value);
        return body;
    }

    private static Map<String, String> badgeAttrs(String name, String icon, String company, String position,
                                                  String objective) {
        final Map<String, String> attrs = body("name", name);
        attrs.put("icon", icon);
        attrs.put("company", company);
        attrs.put("position", position);
        attrs.put("objective", objective);
        return attrs;
    }

    /**
     * Index 0 is the id, index 1 the rev.
     */
    private static String[] idAndRev(Badge badge) {
        return new String[]{badge.id, badge.rev};
    }
}
