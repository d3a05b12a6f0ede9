/*
 * Provides the two Retrofit clients as singletons, both converting JSON through the shared Jackson
 * ObjectMapper. The main API client can have its endpoint overridden by a system property. It
 * attaches authentication and signature headers to every request, and its logging is kept at
 * BASIC. The feed client uses a fixed host and FULL logging.
 */
package com.brivivel.android.app.rest;

import com.brivivel.android.app.annotations.AppStageId;
import com.brivivel.android.app.utils.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.Provides;

import javax.inject.Singleton;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

@dagger.Module(
        complete = false,
        library = true
)
public class RestApiModule {

    @Provides
    @Singleton
    public RestClient provideClient(ObjectMapper objectMapper, @AppStageId String appStageId) {
        final RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("brivivel.api.url", "https://api.events-backend.example/v4/"))
                .setRequestInterceptor(request -> addAuthHeaders(appStageId, request))
                .setConverter(new JacksonConverter(objectMapper))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        return adapter.create(RestClient.class);
    }

    private static void addAuthHeaders(String appStageId, RequestInterceptor.RequestFacade request) {
        request.addHeader("Authorization", "Basic <API_CREDENTIALS>");
        // The signed input is the stage id with an "app." prefix. For example, stage id "demo"
        // signs "app.demo".
        request.addHeader("x-kitapps-application-signature", Utils.sign("app." + appStageId));
    }

    @Provides
    @Singleton
    public RssClient provideRssClient(ObjectMapper objectMapper) {
        // No request interceptor is set, so feed requests carry no authentication headers.
        final RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint("https://ajax.googleapis.com")
                .setConverter(new JacksonConverter(objectMapper))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        return adapter.create(RssClient.class);
    }
}
