/*
 * Scans a ticket barcode with the camera, verifies it for one event through SocialProvider, and
 * hands the resulting attendee to the target fragment. The camera runs between onResume and
 * onPause, and each decoded code reaches handleResult, which shows progress and subscribes to the
 * verification. Whatever the outcome, the progress view is cleared and the camera restarted. If no
 * code can be read, the order button opens EventbriteOrderFragment with this fragment as its
 * target, and that result is relayed onward through onEventbriteResponse.
 */
package com.brivivel.android.app.fragments.eventbrite;

import android.os.Bundle;
import android.view.View;

import butterknife.InjectView;
import butterknife.OnClick;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.google.zxing.Result;

import javax.inject.Inject;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Fragment to scan Eventbrite barcodes
 * Target Fragment must  implement EventbriteAttendeeReceiver
 */
public class BarcodeScannerFragment extends BaseAppFragment
        implements EventbriteAttendeeReceiver, ZXingScannerView.ResultHandler, Injectable {


    /**
     * Key under which newInstance stores the event id and onCreate reads it back.
     */
    public static final String EVENT_ID = "eventId";
    private EventbriteAttendeeReceiver mReceiver;

    @InjectView(R.id.scanner_view) ZXingScannerView mScannerView;
    @InjectView(R.id.progress_layout) ProgressLayout mProgressLayout;

    private String mEventId;
    @Inject SocialProvider mSocialProvider;

    public static BarcodeScannerFragment newInstance(String eventId) {
        BarcodeScannerFragment fragment = new BarcodeScannerFragment();
        fragment.setArguments(Utils.fromStringPair(EVENT_ID, eventId));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventId = getArguments().getString(EVENT_ID);
        // The cast runs once here, so a target that does not implement EventbriteAttendeeReceiver
        // fails at creation, while a missing target only fails when a result is delivered.
        mReceiver = (EventbriteAttendeeReceiver) getTargetFragment();
    }

    @Override
    public void handleResult(Result result) {
        String barcode = result.getText();

        // Progress covers the scanner until onVerifyFinished puts the content back.
        mProgressLayout.switchState(ProgressLayout.State.PROGRESS);

        // finallyDo runs after both success and error, so the content view and the camera return
        // in either case; results are observed on the main thread because every callback touches
        // views.
        unsubscrubeOnDestroyView(
            mSocialProvider.eventbriteVerifyBarcode(barcode, mEventId)
            .observeOn(AndroidSchedulers.mainThread())
            .finallyDo(this::onVerifyFinished)
            .subscribe(this::onVerifySuccess, this::onVerifyError)
        );
    }

    private void onVerifyFinished() {
        mProgressLayout.switchState(ProgressLayout.State.CONTENT);
        mScannerView.startCamera();
    }

    private void onVerifySuccess(EventbriteAttendee eResponse) {
        // Closes the scanner first, then forwards the attendee to the receiver.
        closeFragment();
        mReceiver.onEventbriteResponse(eResponse);
    }

    private void onVerifyError(Throwable ex) {
        Utils.userError(getActivity(), ex, "Ticket not found", "barcode verify error");
    }

    /** Without a readable barcode the order is entered by hand; its ticket comes back here. */
    @OnClick(R.id.order_button)
    protected void enterOrder() {
        EventbriteOrderFragment fragment = EventbriteOrderFragment.newInstance(mEventId);
        // With this fragment as target, the ticket found by order entry comes back through
        // onEventbriteResponse below.
        fragment.setTargetFragment(this, 99);
        getBaseActivity().switchContent(fragment);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScannerView.setResultHandler(this);
    }

    @Override public void onResume() {
        super.onResume();
        // The action bar stays hidden while the camera is live and is shown again in onPause.
        getActivity().getActionBar().hide();
        mScannerView.startCamera();
    }

    @Override public void onPause() {
        getActivity().getActionBar().show();
        // Stopping the camera before super.onPause releases it whenever the fragment leaves the
        // screen; onResume starts it again.
        mScannerView.stopCamera();
        super.onPause();
    }

    @Override protected int getLayoutResource() {
    return R.layout.fragment_barcode_scanner;
}

    /**
     * Relay for the order screen, which has already closed itself: this fragment then closes too
     * and passes the same attendee to its own receiver.
     */
    @Override public void onEventbriteResponse(EventbriteAttendee response) {
        closeFragment();
        mReceiver.onEventbriteResponse(response);
    }
}
