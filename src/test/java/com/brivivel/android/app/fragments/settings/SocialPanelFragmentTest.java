package com.brivivel.android.app.fragments.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;

import com.androidsocialnetworks.lib.SocialPerson;
import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SocialPanelFragmentTest extends AppTestBase {

    @After
    public void forgetPerson() {
        com.androidsocialnetworks.lib.SocialNetwork.setPersonForTests(null);
    }

    private static void tap(View view) {
        idle();
        view.performClick();
    }

    @Test
    public void connectsAndDisconnectsNetwork() {
        MainActivity activity = start(APP, null);
        signIn(activity);
        ReactiveDataFacade facade = activity.getObjectGraph().get(ReactiveDataFacade.class);
        View settings = menu(activity).findViewById(R.id.account_settings_container);
        idleUntil(() -> settings.getVisibility() == View.VISIBLE);
        settings.performClick();
        idleUntil(() -> shows(content(activity), "demo@demo.example"));
        View twitter = activity.findViewById(R.id.twitter_switch);
        View connect = twitter.findViewById(R.id.social_switch_connect);

        tap(connect);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Can not login", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        SocialPerson person = new SocialPerson();
        person.id = "tw-5";
        person.name = "Tess";
        com.androidsocialnetworks.lib.SocialNetwork.setPersonForTests(person);
        tap(connect);
        idleUntil(() -> shows(twitter, "Tess\nDisconnect"));
        assertEquals("tw-5", facade.updateProfile().toBlocking().first().social.get("twitter"));

        tap(connect);
        idleUntil(() -> shows(twitter, "Twitter\nConnect"));
        assertNull(facade.updateProfile().toBlocking().first().social.get("twitter"));
    }

    private static Switch toggle(View panel, int id) {
        return (Switch) panel.findViewById(id).findViewById(R.id.social_switch_switch);
    }

    @Test
    public void badgeSwitchesShowAndSaveInvertedDisableFlags() {
        MainActivity activity = start(APP, EVENT);
        signIn(activity);
        SocialProvider provider = activity.getObjectGraph().get(SocialProvider.class);
        ReactiveDataFacade facade = activity.getObjectGraph().get(ReactiveDataFacade.class);
        provider.profileConnect(SocialNetwork.twitter, "tw-1", "{}").toBlocking().single();
        provider.profileConnect(SocialNetwork.facebook, "fb-1", "{}").toBlocking().single();
        provider.badgeSettings("badge-demo", "disable_twitter", true).toBlocking().single();
        facade.updateProfile().toBlocking().first();
        facade.updateMyBadges().toBlocking().first();
        activity.switchContent(EventBadgeSettings.newInstance("badge-demo"));
        idleUntil(() -> activity.findViewById(R.id.social_panel_container) != null
                && activity.findViewById(R.id.social_panel_container).getVisibility() == View.VISIBLE);
        View panel = activity.findViewById(R.id.social_panel_container);
        assertEquals(View.GONE, panel.findViewById(R.id.email_switch).getVisibility());
        assertFalse(toggle(panel, R.id.twitter_switch).isChecked());
        assertTrue(toggle(panel, R.id.facebook_switch).isChecked());

        toggle(panel, R.id.twitter_switch).setChecked(true);
        toggle(panel, R.id.facebook_switch).setChecked(false);
        SocialPanelFragment fragment = (SocialPanelFragment) ((EventBadgeSettings) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).getChildFragmentManager().findFragmentById(R.id.social_settings_panel);
        assertTrue(fragment.save("badge-demo").toBlocking().single());
        Badge badge = facade.updateMyBadges().toBlocking().first().get(0);
        assertFalse(badge.settings.get("disable_twitter"));
        assertTrue(badge.settings.get("disable_facebook"));
    }
}
