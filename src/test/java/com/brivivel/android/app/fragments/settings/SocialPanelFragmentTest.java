/*
 * Runs the Twitter row of the social panel in account settings. The library's test person decides
 * whether a connect succeeds. While it is null, login fails with a dialog. Once it is set, the
 * same button connects the network and then disconnects it, and each step is checked in the
 * profile. The @After step clears that person so later tests start without one.
 */
package com.brivivel.android.app.fragments.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.androidsocialnetworks.lib.SocialPerson;
import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.providers.ReactiveDataFacade;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SocialPanelFragmentTest extends AppTestBase {

    @After
    public void forgetPerson() {
        // The test person is static, so it has to be cleared or later tests would see it.
        com.androidsocialnetworks.lib.SocialNetwork.setPersonForTests(null);
    }

    private static void tap(View view) {
        // The looper runs before each click so that earlier changes to the view are applied first.
        idle();
        view.performClick();
    }

    @Test
    public void connectsAndDisconnectsNetwork() {
        MainActivity activity = openAccountSettings();
        ReactiveDataFacade facade = activity.getObjectGraph().get(ReactiveDataFacade.class);
        idleUntil(() -> shows(content(activity), "demo@demo.example"));
        View twitter = activity.findViewById(R.id.twitter_switch);
        View connect = twitter.findViewById(R.id.social_switch_connect);

        // No test person is set yet, so connecting fails with a dialog.
        tap(connect);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Can not login", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        SocialPerson person = new SocialPerson();
        person.id = "tw-5";
        person.name = "Tess";
        com.androidsocialnetworks.lib.SocialNetwork.setPersonForTests(person);
        tap(connect);
        // Once connected, the row shows the person's name and the button becomes Disconnect. The
        // profile then maps twitter to the person's id.
        idleUntil(() -> shows(twitter, "Tess\nDisconnect"));
        assertEquals("tw-5", facade.updateProfile().toBlocking().first().social.get("twitter"));

        // The same button now disconnects, and the twitter entry disappears from the profile.
        tap(connect);
        idleUntil(() -> shows(twitter, "Twitter\nConnect"));
        assertNull(facade.updateProfile().toBlocking().first().social.get("twitter"));
    }
}
