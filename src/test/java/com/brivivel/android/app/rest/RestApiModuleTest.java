package com.brivivel.android.app.rest;

import static org.junit.Assert.*;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.BrivivelActivityModule;
import com.brivivel.android.app.BrivivelApplication;
import com.brivivel.android.app.providers.SocialProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import retrofit.RetrofitError;

public class RestApiModuleTest extends AppTestBase {

    private static SocialProvider provider(String appId, String eventId) {
        return BrivivelApplication.getApp(RuntimeEnvironment.getApplication()).getObjectGraph(appId)
                .plus(new BrivivelActivityModule(eventId)).get(SocialProvider.class);
    }

    @Test
    public void callsCarryTheStageSignatureAndToken() {
        SocialProvider app = provider(APP, null);
        assertEquals("Erin Ticket", app.eventbriteVerifyBarcode("100100001", EVENT).toBlocking().single().name);
        app.signup("demo@demo.example", "demo").toBlocking().single();
        assertNotNull(app.checkin(EVENT, "badge-demo").toBlocking().single());
        try {
            provider("demo-single", "demo-single").eventbriteVerifyBarcode("100100001", EVENT).toBlocking().single();
            fail();
        } catch (RetrofitError e) {
            assertEquals(403, e.getResponse().getStatus());
        }
    }
}
