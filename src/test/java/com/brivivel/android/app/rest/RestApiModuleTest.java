/*
 * Checks over real HTTP that backend calls made through SocialProvider are accepted with the right
 * application's signature and a user token, and refused otherwise.
 */
package com.brivivel.android.app.rest;

import static org.junit.Assert.*;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.BrivivelActivityModule;
import com.brivivel.android.app.BrivivelApplication;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.RetrofitError;

public class RestApiModuleTest extends AppTestBase {

    /**
     * Builds the provider from the application's object graph plus an activity module for the
     * event; a null event id is passed for calls about no event.
     */
    private static SocialProvider provider(String appId, String eventId) {
        return BrivivelApplication.getApp(RuntimeEnvironment.getApplication()).getObjectGraph(appId)
                .plus(new BrivivelActivityModule(eventId)).get(SocialProvider.class);
    }

    @Test
    public void callsCarryTheStageSignatureAndToken() throws Exception {
        SocialProvider app = provider(APP, null);
        assertEquals("Erin Ticket", app.eventbriteVerifyBarcode("100100001", EVENT).toBlocking().single().name);
        // Signing up first gives the later check-in, a signed-in call, a user.
        app.signup("demo@demo.example", "demo").toBlocking().single();
        assertNotNull(app.checkin(EVENT, "badge-demo").toBlocking().single());
        try {
            // A provider of another application calling about this event is refused with 403, as
            // is an application the backend does not know, even for signup.
            provider("demo-single", "demo-single").eventbriteVerifyBarcode("100100001", EVENT).toBlocking().single();
            fail();
        } catch (RetrofitError e) {
            assertEquals(403, e.getResponse().getStatus());
        }
        try {
            provider("no-such-app", null).signup("demo@demo.example", "demo").toBlocking().single();
            fail();
        } catch (RetrofitError e) {
            assertEquals(403, e.getResponse().getStatus());
        }
        // No Basic authorization header is sent, so the request is turned away with 401 even
        // though it carries a signature.
        final HttpURLConnection unauthorized = (HttpURLConnection) new URL(backend.url() + "/stages/" + APP + "/config").openConnection();
        unauthorized.setRequestProperty("x-kitapps-application-signature", Utils.sign("app." + APP));
        assertEquals(401, unauthorized.getResponseCode());
    }
}
