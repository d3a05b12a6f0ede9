/*
 * Declares the backend's HTTP endpoints as a Retrofit interface: the annotations give verb and
 * path, @Path fills the braces, @Body is serialized as the request body and @Header(TOKEN) carries
 * the user token. Every call returns an RxJava Observable, so the request runs on subscription and
 * its decoded answer is emitted. Bodies are plain string maps built by SocialProvider; calls that
 * need no user, such as the recent lists and Eventbrite verification, take no token parameter.
 */
package com.brivivel.android.app.rest;

import com.brivivel.android.app.model.ItemsResponse;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.briefcase.Briefcase;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.model.events.Event;
import com.brivivel.android.app.model.features.items.News;
import com.brivivel.android.app.model.features.items.Tweet;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.timeline.AbstractTimeLineContentItem;

import java.util.List;
import java.util.Map;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

/**
 * The events backend. A stage is an application or one event; the signed-in user's token goes in
 * the TOKEN header. Calls that only report success answer {"status": "ok"}.
 */
public interface RestClient {

    String TOKEN = "x-user-token";

    /**
     * Stage configuration, fetched with no token.
     */
    @GET("/stages/{stageId}/config")
    Observable<AppStageConfig> getConfig(@Path("stageId") String stageId);

    @GET("/apps/{appId}/events")
    Observable<ItemsResponse<Event>> getEvents(@Path("appId") String appId, @Header(TOKEN) String token);

    /**
     * The body carries one key, "code", as built by SocialProvider.enterEventCode; the answer is a
     * single Event.
     */
    @POST("/apps/{appId}/events/code")
    Observable<Event> enterEventCode(@Path("appId") String appId, @Body Map<String, String> code,
                                     @Header(TOKEN) String token);

    /**
     * The whole attendee list as a bare JSON array, unlike the recent lists, which come wrapped in
     * ItemsResponse.
     */
    @GET("/stages/{stageId}/attendees")
    Observable<List<Attendee>> getAttendees(@Path("stageId") String stageId);

    /** null when the user is not checked in to the stage. */
    @GET("/stages/{stageId}/attendees/me")
    Observable<Attendee> getMyAttendee(@Path("stageId") String stageId, @Header(TOKEN) String token);

    /**
     * Recent attendees, tweets and news share one shape: stage-scoped, no token, answer wrapped in
     * ItemsResponse.
     */
    @GET("/stages/{stageId}/attendees/recent")
    Observable<ItemsResponse<Attendee>> getRecentAttendees(@Path("stageId") String stageId);

    @GET("/stages/{stageId}/tweets/recent")
    Observable<ItemsResponse<Tweet>> getRecentTweets(@Path("stageId") String stageId);

    @GET("/stages/{stageId}/news/recent")
    Observable<ItemsResponse<News>> getRecentNews(@Path("stageId") String stageId);

    /**
     * Paging by query: Retrofit drops a before or after left null from the URL, while limit, an
     * int, is always sent.
     */
    @GET("/stages/{stageId}/timeline")
    Observable<List<AbstractTimeLineContentItem>> getTimeline(@Path("stageId") String stageId,
                                                              @Query("before") String before,
                                                              @Query("after") String after,
                                                              @Query("limit") int limit);

    /** body: badgeId */
    @POST("/stages/{stageId}/checkin")
    Observable<Map<String, String>> checkin(@Path("stageId") String stageId, @Body Map<String, String> body,
                                            @Header(TOKEN) String token);

    /**
     * Takes a body although it sends no fields; SocialProvider passes an empty map.
     */
    @POST("/stages/{stageId}/checkout")
    Observable<Map<String, String>> checkout(@Path("stageId") String stageId, @Body Map<String, String> body,
                                             @Header(TOKEN) String token);

    /** body: barcode */
    @POST("/stages/{stageId}/eventbrite/barcode")
    Observable<EventbriteAttendee> eventbriteVerifyBarcode(@Path("stageId") String stageId,
                                                           @Body Map<String, String> body);

    /** body: email, orderId */
    @POST("/stages/{stageId}/eventbrite/order")
    Observable<EventbriteAttendee> eventbriteVerifyOrder(@Path("stageId") String stageId,
                                                         @Body Map<String, String> body);

    /** body: badgeId, email, orderId, barcode */
    @POST("/stages/{stageId}/eventbrite/checkin")
    Observable<Map<String, String>> eventbriteCheckin(@Path("stageId") String stageId,
                                                      @Body Map<String, String> body,
                                                      @Header(TOKEN) String token);

    /**
     * body: email, password; answers token. With a valid token the email is linked to that
     * profile; else the email signs in, or signs up when it is new.
     */
    @POST("/auth/signup")
    Observable<Map<String, String>> signup(@Body Map<String, String> body, @Header(TOKEN) String token);

    /**
     * Ends the session named by the token header; the body is empty, and SocialProvider clears its
     * stored token only after this answers.
     */
    @POST("/auth/logout")
    Observable<Map<String, String>> logout(@Body Map<String, String> body, @Header(TOKEN) String token);

    /**
     * Only the token says whose profile is answered; there is no id in the path.
     */
    @GET("/profile")
    Observable<Profile> getProfile(@Header(TOKEN) String token);

    /** body: key, value */
    @POST("/profile/settings")
    Observable<Map<String, String>> profileSettings(@Body Map<String, String> body, @Header(TOKEN) String token);

    /** body: id, metadata (a JSON string kept in settings["<network>_metadata"]) */
    @POST("/profile/social/{network}")
    Observable<Map<String, String>> profileConnect(@Path("network") String network, @Body Map<String, String> body,
                                                   @Header(TOKEN) String token);

    /**
     * DELETE with no body: the network in the path and the token say which link to drop.
     */
    @DELETE("/profile/social/{network}")
    Observable<Map<String, String>> profileDisconnect(@Path("network") String network, @Header(TOKEN) String token);

    /**
     * The token user's own badges; their id and rev are what badgeSave needs.
     */
    @GET("/profile/badges")
    Observable<List<Badge>> getMyBadges(@Header(TOKEN) String token);

    /** body: name, icon, company, position, objective; answers the saved badge with its id and rev. */
    @POST("/profile/badges")
    Observable<Badge> badgeCreate(@Body Map<String, String> attrs, @Header(TOKEN) String token);

    /** body: rev, name, icon, company, position, objective; a stale rev is refused. */
    @PUT("/profile/badges/{badgeId}")
    Observable<Badge> badgeSave(@Path("badgeId") String badgeId, @Body Map<String, String> attrs,
                                @Header(TOKEN) String token);

    /** body: key, value ("true" or "false") */
    @POST("/profile/badges/{badgeId}/settings")
    Observable<Map<String, String>> badgeSettings(@Path("badgeId") String badgeId, @Body Map<String, String> body,
                                                  @Header(TOKEN) String token);

    /** Sends the local entries (of every stage) and answers the user's whole list. */
    @PUT("/profile/briefcase")
    Observable<List<Briefcase>> syncBriefcase(@Body List<Briefcase> changes, @Header(TOKEN) String token);
}
