/*
 * Collects an email and order id, verifies them for the event through SocialProvider, and on
 * success stores the attendee in the application's shared preferences before moving on. Results
 * reach onEventbriteResponse from the login button, from the demo credentials check and from
 * BarcodeScannerFragment, which is opened with this fragment as its target. Where the app goes
 * next depends on the hosting activity and the injected isSingle flag. The buy-tickets button uses
 * the separate Eventbrite event id passed to newInstance.
 */
package com.brivivel.android.app.fragments.eventbrite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.annotations.AppId;
import com.brivivel.android.app.annotations.EventId;
import com.brivivel.android.app.annotations.ForApplication;
import com.brivivel.android.app.annotations.IsSingle;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Fragment to enter Eventbrite credentials.
 * Saves the verified EventbriteAttendee to preferences.
 */
public class EventbriteLoginFragment extends BaseAppFragment
        implements EventbriteAttendeeReceiver, Injectable {

    /**
     * Argument key for the id used in verification and scanning; its string differs from the
     * scanner's own key, and each fragment reads only its own.
     */
    public static final String EVENT_ID = "event_id";
    public static final String EVENTBRITE_EVENT_ID = "eventbriteEventId";
    private String mEventId;
    private String mEventbriteEventId;

    @InjectView(R.id.email_edit_text) EditText mEmailEditText;
    @InjectView(R.id.order_id_edit_text) EditText mOrderIdEditText;

    /**
     * mCurrentEventId is used only when relaunching MainActivity, and mAppId for that and for the
     * demo check; verification uses mEventId from the arguments.
     */
    @EventId @Inject String mCurrentEventId;
    @AppId @Inject String mAppId;
    @IsSingle @Inject boolean isSingle;

    @Inject SocialProvider mSocialProvider;
    @Inject ObjectMapper mMapper;
    @Inject FlowUtils mFlowUtils;
    @ForApplication @Inject SharedPreferences mSharedPreferences;

    public static EventbriteLoginFragment newInstance(String eventId, String eventbriteEventId) {
        EventbriteLoginFragment fragment = new EventbriteLoginFragment();
        Bundle b = Utils.fromStringPair(EVENT_ID, eventId);
        b.putString(EVENTBRITE_EVENT_ID, eventbriteEventId);
        fragment.setArguments(b);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventId = getArguments().getString(EVENT_ID);
        mEventbriteEventId = getArguments().getString(EVENTBRITE_EVENT_ID);
    }

    @Override protected int getLayoutResource() {
        return R.layout.fragment_eventbrite_login;
    }

    @Override public void onEventbriteResponse(EventbriteAttendee attendee) {

        // Saved before any routing, so every path below runs with the attendee already stored.
        attendee.saveToPrefs(mSharedPreferences, mMapper);

        // A modal host is replaced: MainActivity is started with the app and event ids, and the
        // modal activity is finished.
        if(getActivity() instanceof ModalEventActivity) {

            final Intent mainActivity = new Intent(getBaseActivity(), MainActivity.class);
            BaseAppActivity.putArgs(mainActivity, mAppId, mCurrentEventId);
            startActivity(mainActivity);
            getActivity().finish();

        } else {
            // With isSingle set, FlowUtils picks the next fragment and it is shown on the main
            // thread; otherwise this fragment closes and forwards the attendee to its target,
            // which must implement EventbriteAttendeeReceiver.
            if(isSingle) {
                mFlowUtils.loginOrCompleteProfileFragment()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::switchToFragment);
            } else {
                closeFragment();
                ((EventbriteAttendeeReceiver) getTargetFragment()).onEventbriteResponse(attendee);
            }
        }
    }

    private void switchToFragment(BaseAppFragment f) {
        getBaseActivity().switchContent(f, true, true);
    }

    @OnClick(R.id.scan_button)
    protected void scan() {
        BarcodeScannerFragment fragment = BarcodeScannerFragment.newInstance(mEventId);
        // The scanner sends its verified attendee back to onEventbriteResponse of this fragment.
        fragment.setTargetFragment(this, 98);
        getBaseActivity().switchContent(fragment);
    }

    @OnClick(R.id.login_button)
    protected void login() {
        String email = mEmailEditText.getText().toString();
        String order = mOrderIdEditText.getText().toString();

        // An email equal to the demo address and an order equal to the app id followed by "demo"
        // builds a local attendee named Demo and skips the network call.
        if (email.equals("demo@demo.example") && order.equals(mAppId + "demo")) {
            EventbriteAttendee attendee = new EventbriteAttendee();
            attendee.name = "Demo";
            onEventbriteResponse(attendee);
        } else {
            // The result is handled on the main thread, and the subscription is passed to
            // unsubscrubeOnDestroyView.
            unsubscrubeOnDestroyView(
                    mSocialProvider.eventbriteVerifyOrder(email, order, mEventId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onEventbriteResponse, this::onLoginError)
            );
        }
    }

    private void onLoginError(Throwable ex) {
        // The exception's own message is what the user sees.
        Utils.userError(getActivity(), ex, ex.getMessage(), "order id verify error");
    }

    @OnClick(R.id.buy_tickets_button)
    protected void buyTickets() {
        Utils.openEventbriteBuyTicketsPage(getActivity(), mEventbriteEventId);
    }
}
