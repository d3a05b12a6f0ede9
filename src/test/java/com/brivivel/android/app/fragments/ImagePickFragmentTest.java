/*
 * Tests the avatar picker in the event badge settings. A signed-in user with a linked Twitter
 * profile taps the avatar. Both a gallery pick and the linked network's avatar must end in the
 * next started activity carrying the chosen image as data. The static person on SocialNetwork is
 * reset after each test.
 */
package com.brivivel.android.app.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.androidsocialnetworks.lib.SocialPerson;
import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.fragments.settings.EventBadgeSettings;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ImagePickFragmentTest extends AppTestBase {

    private AlertDialog mDialog;

    @After
    public void forgetPerson() {
        SocialNetwork.setPersonForTests(null);
    }

    /** Taps the avatar and picks the dialog's row. */
    private void pick(View avatar, int row) {
        idle();
        avatar.performClick();
        // Waiting for a dialog other than the last one stops a second pick from clicking the
        // previous dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != mDialog);
        mDialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(mDialog).clickOnItem(row);
        idle();
    }

    @Test
    public void galleryOrLinkedAvatarGoesToCrop() {
        MainActivity activity = start(APP, EVENT);
        signIn(activity);
        // Linking Twitter and then refreshing the profile is what adds the Twitter row to the
        // dialog.
        activity.getObjectGraph().get(SocialProvider.class)
                .profileConnect(com.brivivel.android.app.model.SocialNetwork.twitter, "tw-1", "{}").toBlocking().single();
        activity.getObjectGraph().get(ReactiveDataFacade.class).updateProfile().toBlocking().first();
        activity.switchContent(EventBadgeSettings.newInstance("badge-demo"));
        idleUntil(() -> activity.findViewById(R.id.avatar_image_view) != null);
        View avatar = activity.findViewById(R.id.avatar_image_view);
        ShadowActivity shadow = shadowOf(activity);

        pick(avatar, 1);
        assertEquals("Camera\nGallery\nTwitter\n", texts(mDialog.getListView()));
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        // The gallery row starts a chooser whose wrapped intent is GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/7");
        // Returning the picked image as a successful result makes the fragment start the next
        // activity with that URI as its data.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadow.getNextStartedActivity().getData());

        SocialPerson person = new SocialPerson();
        person.avatarURL = "https://avatars.example/tw-1.png";
        // This person supplies the avatar URL that the Twitter row passes on.
        SocialNetwork.setPersonForTests(person);
        pick(avatar, 2);
        assertEquals(person.avatarURL, shadow.getNextStartedActivity().getData().toString());
    }
}
