/*
 * Runs the event badge form against the stub backend. start picks the stage and signs in. open
 * switches the form in and waits until its child panel fragment has a view, because tests type
 * into the panel's fields right away. save submits and waits for the form to close, and badges and
 * attendee read the results back through the facade. The tests cover these cases: editing a badge
 * with its social switches, a form that cannot load when offline, a cropped avatar upload on a new
 * badge, and the single-event stage. That stage needs a name and chooses between a plain check-in
 * and an Eventbrite check-in.
 */
package com.brivivel.android.app.fragments.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Switch;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class BadgeSettingsTest extends AppTestBase {

    private MainActivity mActivity;
    private SocialProvider mProvider;

    private void start(String stage) {
        // The event stage is opened inside the APP application. Any other stage, such as
        // demo-single, is started as its own application.
        mActivity = start(stage.equals(EVENT) ? APP : stage, stage);
        signIn(mActivity);
        mProvider = mActivity.getObjectGraph().get(SocialProvider.class);
    }

    private EventBadgeSettings open(EventBadgeSettings f) {
        mActivity.switchContent(f);
        // Both the panel and its view must exist, since the panel's edit fields are used right
        // after this returns.
        idleUntil(() -> panel(f) != null && panel(f).getView() != null);
        return f;
    }

    private static BadgePanelFragment panel(EventBadgeSettings f) {
        return (BadgePanelFragment) f.getChildFragmentManager().findFragmentById(R.id.badge_edit_panel);
    }

    /** Submits and waits until the screen closes. */
    private void save(EventBadgeSettings f) {
        f.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        // The form removes itself once saving succeeds, so a failed save would time out here.
        idleUntil(() -> !f.isAdded());
    }

    private static Switch toggle(EventBadgeSettings f, int id) {
        // Each social row holds a switch with the shared id, so it is looked up inside the row
        // given by id.
        return (Switch) f.getView().findViewById(id).findViewById(R.id.social_switch_switch);
    }

    private ReactiveDataFacade facade() {
        return mActivity.getObjectGraph().get(ReactiveDataFacade.class);
    }

    private List<Badge> badges() {
        return facade().updateMyBadges().toBlocking().first();
    }

    private Attendee attendee() {
        return facade().updateMyAttendee().toBlocking().first();
    }

    @Test
    public void savesEditedBadgeWithItsSocialSwitch() {
        start(EVENT);
        // Twitter is connected with a nickname and Facebook with none. Facebook is then disabled
        // on this badge before the form opens.
        mProvider.profileConnect(SocialNetwork.twitter, "tw-1", "{\"nickname\":\"dana_tw\"}").toBlocking().single();
        mProvider.profileConnect(SocialNetwork.facebook, "fb-1", "{}").toBlocking().single();
        mProvider.badgeSettings("badge-demo", "disable_facebook", true).toBlocking().single();
        facade().updateProfile().toBlocking().first(); // as the panel does after connecting
        EventBadgeSettings f = open(EventBadgeSettings.newInstance("badge-demo"));
        idleUntil(() -> shows(f.getView(), "Dana Demo") && shows(f.getView(), "dana_tw"));
        // The email switch is hidden in this form.
        assertEquals(View.GONE, f.getView().findViewById(R.id.email_switch).getVisibility());
        // The switch takes its state from the badge's disable_facebook setting.
        assertFalse(toggle(f, R.id.facebook_switch).isChecked());
        panel(f).mCompanyEditText.setText("New Corp");
        toggle(f, R.id.twitter_switch).setChecked(false);
        save(f);
        Badge b = badges().get(0);
        // The stored badge has rev "2" after this edit.
        assertEquals("2", b.rev);
        assertEquals("Dana Demo", b.attrs.name);
        assertEquals("New Corp", b.attrs.company);
        // Unchecking the Twitter switch is saved as disable_twitter = true.
        assertTrue(b.settings.get("disable_twitter"));

        // with no network the badge can not be fetched: the user is told and the form closes
        backend.stop();
        EventBadgeSettings offline = EventBadgeSettings.newInstance("badge-demo");
        mActivity.switchContent(offline);
        // The form waits for the badge to load, so with the backend stopped an alert is shown and
        // then the form closes itself.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Can not load badge now"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        idleUntil(() -> !offline.isAdded());
    }

    @Test
    public void newBadgeGetsCroppedAvatarUploaded() throws Exception {
        start(EVENT);
        EventBadgeSettings f = open(EventBadgeSettings.newInstance());
        panel(f).mNameEditText.setText("Nora New");
        File image = new File(mActivity.getCacheDir(), "cropped");
        // An 8×8 PNG is written as the crop output that the result below points to.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        // The crop result is delivered to the activity as if the crop screen had returned, which
        // starts the avatar upload.
        shadowOf(mActivity).callOnActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image)));
        idleUntil(() -> !backend.uploads().isEmpty());
        save(f);
        // The new badge comes second, after the demo badge.
        Badge b = badges().get(1);
        assertEquals("Nora New", b.attrs.name);
        // The icon URL is the backend URL plus "/upload/" plus a key, and that key must be among
        // the files the backend received.
        assertTrue(backend.uploads().containsKey(b.attrs.icon.replace(backend.url() + "/upload/", "")));
    }

    private EventBadgeSettings openSingle(String name) {
        EventBadgeSettings f = open(EventBadgeSettings.newInstance());
        panel(f).mNameEditText.setText(name);
        return f;
    }

    @Test
    public void singleModeNeedsNameAndChoosesCheckin() {
        start("demo-single");
        EventBadgeSettings f = openSingle("");
        f.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        // Only the looper is run because the form stays open, so the dialog appears without
        // waiting for the form to close.
        idle();
        assertEquals("Please enter your name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // no Eventbrite ticket: plain check-in
        panel(f).mNameEditText.setText("Hana");
        save(f);
        assertEquals(2, badges().size());
        // The new badge at index 1 is the one the attendee was checked in with.
        assertEquals(badges().get(1).id, attendee().badge.id);

        // checked in already: no check-in, so a stored ticket that would be refused is not used
        EventbriteAttendee ticket = new EventbriteAttendee();
        ticket.email = "hana@demo.example";
        ticket.barcode = "999";
        ticket.saveToPrefs(f.mSharedPreferences, f.mMapper);
        // The attendee is already checked in, so saving succeeds without the stored ticket with
        // barcode 999 being sent.
        save(openSingle("Hana"));

        // not checked in, a ticket stored: Eventbrite check-in with it
        mProvider.checkout("demo-single").toBlocking().single();
        f = openSingle("Hana");
        f.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        idleUntil(() -> "Something wrong".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertNull(attendee());
        // With a barcode the backend accepts, the same form saves and checks in. The attendee is
        // tied to the badge at index 4 of the list.
        ticket.barcode = "300100001";
        ticket.saveToPrefs(f.mSharedPreferences, f.mMapper);
        save(f);
        assertEquals(badges().get(4).id, attendee().badge.id);
    }
}
