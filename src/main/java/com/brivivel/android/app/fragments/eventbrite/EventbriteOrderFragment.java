/*
 * Lets the user type an email and order id, verifies them for one event through SocialProvider,
 * and returns the attendee to the target fragment. The check-in button shows progress and
 * subscribes to the verification, and finallyDo restores the content view on both outcomes.
 * Success closes the fragment and forwards the attendee; an error shows the exception message. The
 * target must implement EventbriteAttendeeReceiver, and BarcodeScannerFragment sets itself as that
 * target.
 */
package com.brivivel.android.app.fragments.eventbrite;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ProgressLayout;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Fragment to enter  Eventbrite credentials.
 * Target Fragment must  implement EventbriteAttendeeReceiver
 */
public class EventbriteOrderFragment extends BaseAppFragment implements Injectable {


    /**
     * Private key, read only by newInstance and onCreate.
     */
    private static final String EVENT_ID = "eventId";
    @Inject SocialProvider mSocialProvider;

    @InjectView(R.id.email_edit_text) EditText emailEditText;
    @InjectView(R.id.order_id_edit_text) EditText orderEditText;
    @InjectView(R.id.progress_layout) ProgressLayout mProgressLayout;

    private String mEventId;

    public static EventbriteOrderFragment newInstance(String eventId) {
        EventbriteOrderFragment fragment = new EventbriteOrderFragment();
        fragment.setArguments(Utils.fromStringPair(EVENT_ID, eventId));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventId = getArguments().getString(EVENT_ID);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_eventbrite_order;
    }

    @OnClick(R.id.checkin_button)
    protected void onCheckin() {
        // Progress is shown before the fields are read and stays until onCheckinFinished.
        mProgressLayout.switchState(ProgressLayout.State.PROGRESS);
        String email = emailEditText.getText().toString();
        String order = orderEditText.getText().toString();

        // Observed on the main thread because the callbacks change views; finallyDo runs after
        // success and after error alike.
        unsubscrubeOnDestroyView(
                mSocialProvider.eventbriteVerifyOrder(email, order, mEventId)
                .observeOn(AndroidSchedulers.mainThread())
                .finallyDo(this::onCheckinFinished)
                .subscribe(this::onCheckinSuccess, this::onCheckinError)
        );
    }

    private void onCheckinFinished() {
        mProgressLayout.switchState(ProgressLayout.State.CONTENT);
    }

    private void onCheckinSuccess(EventbriteAttendee eResponse) {
        // The target is cast only here, after closing, so a target that does not implement the
        // receiver interface fails at delivery rather than at creation.
        closeFragment();
        ((EventbriteAttendeeReceiver) getTargetFragment()).onEventbriteResponse(eResponse);
    }

    private void onCheckinError(Throwable ex) {
        Utils.userError(getActivity(), ex, ex.getMessage(), "order id verify error");
    }
}
