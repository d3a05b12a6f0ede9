/*
 * Runs the Eventbrite ticket login that the event card opens in a modal activity, against the stub
 * backend. open() must run first because it sets the two fields that every other helper reads. A
 * verified ticket does two things: it is saved to the login fragment's preferences, and it
 * replaces the modal with the event's main activity. assertSignedInWith checks both and returns
 * the started intent. The tests cover three paths: order id and email, a scanned barcode, and the
 * order form reached from the scanner. Wrong input brings up a dialog and saves nothing.
 */
package com.brivivel.android.app.fragments.eventbrite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.EventCardFragment;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.settings.EventBadgeSettings;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class EventbriteTest extends AppTestBase {

    /**
     * These fields are set only by open(), so every test calls open() before anything else.
     */
    private ModalEventActivity mActivity;
    private EventbriteLoginFragment mLogin;

    /** The login as the event's card opens it: alone, in the event's stage. */
    private void open() {
        // The app stage is started with no event; the event card is then switched in by hand.
        MainActivity main = start(APP, null);
        main.switchContent(EventCardFragment.newInstance(EVENT));
        // The ticket button appears only after the card has loaded, so the test waits for it
        // before clicking.
        idleUntil(() -> main.findViewById(R.id.ticket_button).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ticket_button).performClick();
        // The modal activity is built from the recorded intent, and the login fragment is then
        // found in its content frame.
        mActivity = Robolectric.buildActivity(ModalEventActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // The fragment transaction has to run before the content frame holds the login fragment.
        idle();
        mLogin = (EventbriteLoginFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private EventbriteAttendee saved() {
        // Returns null when no ticket has been stored, which the refusal checks rely on.
        return EventbriteAttendee.readFromPrefs(mLogin.mSharedPreferences, mLogin.mMapper);
    }

    private void enter(String email, String order, int button) {
        ((EditText) mActivity.findViewById(R.id.email_edit_text)).setText(email);
        ((EditText) mActivity.findViewById(R.id.order_id_edit_text)).setText(order);
        idle(); // clicks are taken again once the main looper has run
        mActivity.findViewById(button).performClick();
    }

    /** The ticket was saved and the event's main screen started in place of the modal one. */
    private Intent assertSignedInWith(String barcode) {
        // The modal finishes once the ticket is accepted, so every check below runs only after
        // that.
        idleUntil(mActivity::isFinishing);
        assertEquals(barcode, saved().barcode);
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Intent expected = new Intent();
        // putArgs fills an empty intent with the extras for APP and EVENT. Every one of its keys
        // must carry the same string in the intent that was actually started.
        BaseAppActivity.putArgs(expected, APP, EVENT);
        for (String key : expected.getExtras().keySet()) {
            assertEquals(expected.getStringExtra(key), next.getStringExtra(key));
        }
        return next;
    }

    @Test
    public void orderLoginRefusesWrongOrderAndSavesVerifiedTicket() {
        open();
        mActivity.findViewById(R.id.buy_tickets_button).performClick();
        // The buy button only starts an intent whose data ends with the stub's ticket id; nothing
        // else about it is checked.
        assertTrue(shadowOf(mActivity).getNextStartedActivity().getDataString().endsWith("demo-eb-1"));

        // Order 999 is refused: a dialog is shown, no ticket is saved and the modal stays open.
        enter("erin@demo.example", "999", R.id.login_button);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(saved());
        assertFalse(mActivity.isFinishing());

        enter("erin@demo.example", "1001", R.id.login_button);
        // Order 1001 for this email resolves to barcode 100100001. The main activity is then built
        // from the intent that replaced the modal.
        MainActivity event = Robolectric.buildActivity(MainActivity.class, assertSignedInWith("100100001")).setup().get();

        // The event's badge screen checks in with the ticket.
        signIn(event);
        // The badge screen submits a check-in with the saved ticket. Afterwards the attendee
        // fetched from the backend carries badge-demo.
        EventBadgeSettings badge = EventBadgeSettings.newInstance("badge-demo");
        event.switchContent(badge);
        idleUntil(() -> shows(badge.getView(), "Dana Demo"));
        badge.onOptionsItemSelected(new RoboMenuItem(R.id.submit));
        idleUntil(() -> !badge.isAdded());
        assertEquals("badge-demo", event.getObjectGraph().get(ReactiveDataFacade.class)
                .updateMyAttendee().toBlocking().first().badge.id);
    }

    @Test
    public void scannedBarcodeIsVerified() {
        open();
        mActivity.findViewById(R.id.scan_button).performClick();
        idle();
        BarcodeScannerFragment scanner = (BarcodeScannerFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The scanner's result handler is called directly with a made-up CODE_128 result, and 555
        // matches no ticket.
        scanner.handleResult(new Result("555", null, null, BarcodeFormat.CODE_128));
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Ticket not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(saved());

        // A known barcode is verified and signs in straight away, with no button to press.
        scanner.handleResult(new Result("100100002", null, null, BarcodeFormat.CODE_128));
        assertSignedInWith("100100002");
    }

    @Test
    public void orderCheckinHandsVerifiedTicketToTarget() {
        open();
        mActivity.findViewById(R.id.scan_button).performClick();
        idle();
        // From the scanner, the order button swaps in a form that takes an email and an order id.
        mActivity.findViewById(R.id.order_button).performClick();
        idle();
        // The email is capitalised differently from the first test's, yet it still resolves to the
        // same ticket, 100100001.
        enter("Erin@demo.example", "1001", R.id.checkin_button);
        assertSignedInWith("100100001");
    }
}
