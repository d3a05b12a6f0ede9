/*
 * Runs account settings after sign-in. The test waits until the messaging switch and the badge
 * count are shown. It then turns messaging off, opens the privacy policy page and returns, and
 * logs out.
 */
package com.brivivel.android.app.fragments.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;

import org.junit.Test;

public class ProfileSettingsFragmentTest extends AppTestBase {

    @Test
    public void messagingBadgeCountPolicyAndLogout() {
        MainActivity activity = openAccountSettings();
        ReactiveDataFacade facade = activity.getObjectGraph().get(ReactiveDataFacade.class);
        idleUntil(() -> activity.findViewById(R.id.private_messages_container) != null);
        ViewGroup messages = (ViewGroup) activity.findViewById(R.id.private_messages_container);
        // The messaging switch is the last child of the private messages container.
        Switch messaging = (Switch) messages.getChildAt(messages.getChildCount() - 1);
        // The switch starts checked, and the badges button shows the count 1 under "My badges".
        idleUntil(() -> messaging.isChecked() && shows(activity.findViewById(R.id.badges_button), "My badges\n1"));

        messaging.setChecked(false);
        // Unchecking stores disable_messaging in the profile settings as the string "true", and
        // the test polls the profile until it appears.
        idleUntil(() -> "true".equals(facade.updateProfile().toBlocking().first().settings.get("disable_messaging")));

        activity.findViewById(R.id.private_policy_button).performClick();
        idleUntil(() -> activity.findViewById(R.id.web_view) != null);
        assertEquals("Privacy policy", activity.getActionBar().getTitle());
        // The policy is loaded into the web view as data, and that data must contain the heading.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data
                .contains("<h1>Privacy policy</h1>"));
        // Popping the back stack returns to the settings screen before logout.
        activity.getSupportFragmentManager().popBackStackImmediate();

        idle();
        activity.findViewById(R.id.logout_button).performClick();
        // Logout finishes this activity and starts a new MainActivity, and the provider then
        // reports that no one is signed in.
        idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.getObjectGraph().get(SocialProvider.class).isSignedIn());
    }
}
