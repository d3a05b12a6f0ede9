/*
 * Shows one event's card, found by the event id in the arguments within the event tuples stream.
 * showCard fills the action bar title, header, about text and ticket button, and stores the
 * Eventbrite id that the ticket button's click needs later. The open button starts MainActivity
 * for the app and this event. The ticket button opens a modal activity with the Eventbrite login
 * for the event.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.ModalEventActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.annotations.AppId;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.eventbrite.EventbriteLoginFragment;
import com.brivivel.android.app.model.events.EventCard;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.ReactiveDataFacade.EventCardTuple;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.HeaderView;

import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * One event's card: its header, its about text and a button that opens the event.
 */
public class EventCardFragment extends BaseAppFragment implements Injectable {

    /**
     * Set by newInstance; openEvent, checkInWithTicket and showCard all read it.
     */
    private static final String EVENT_ID = "EventCardFragment.EVENT_ID";

    @Inject ReactiveDataFacade mReactiveDataFacade;
    /**
     * The AppId qualifier picks the app id among the injected strings.
     */
    @AppId @Inject String mAppId;

    @InjectView(R.id.banner) HeaderView mHeaderView;
    @InjectView(R.id.about_text_view) TextView mAboutTextView;
    @InjectView(R.id.ticket_button) View mTicketButton;

    /**
     * State shared by showCard, which writes it, and checkInWithTicket, which reads it.
     */
    private String mEventbriteId;

    public static EventCardFragment newInstance(String eventId) {
        EventCardFragment fragment = new EventCardFragment();
        fragment.setArguments(Utils.fromStringPair(EVENT_ID, eventId));
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_event_card;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every emission repeats the search, so a changed card refreshes the screen while the view
        // lives.
        unsubscrubeOnDestroyView(mReactiveDataFacade.getEventTuplesListUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCard, ex -> Timber.e(ex, "event card loading error")));
    }

    private void showCard(List<EventCardTuple> tuples) {
        for (EventCardTuple tuple : tuples) {
            // A tuple without a card is skipped and the search goes on; only the first tuple
            // matching the id is used.
            if (tuple.first.id.equals(getArguments().getString(EVENT_ID)) && tuple.second != null) {
                EventCard card = tuple.second;
                getBaseActivity().getSupportActionBar().setTitle(card.name);
                // A header that fails to draw falls back to its placeholder, so the title, about
                // text and button are still filled.
                try {
                    mHeaderView.setEventCard(card, Utils.getColor(getActivity(), card.color));
                } catch (Exception e) {
                    Timber.e(e, "event card header error");
                    mHeaderView.showPlaceholder();
                }
                mAboutTextView.setText(card.about);
                mEventbriteId = card.eventbriteId;
                // The ticket button is shown only when the card has an Eventbrite id, so a click
                // always has one to pass.
                mTicketButton.setVisibility(TextUtils.isEmpty(mEventbriteId) ? View.GONE : View.VISIBLE);
                // If nothing matches, the views keep what they showed before.
                return;
            }
        }
    }

    @OnClick(R.id.open_event_button)
    protected void openEvent() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // putArgs adds the app id and this event's id to the intent, so MainActivity opens on this
        // event.
        BaseAppActivity.putArgs(intent, mAppId, getArguments().getString(EVENT_ID));
        startActivity(intent);
    }

    /** The Eventbrite login, alone in the event's stage: a verified ticket opens the event. */
    @OnClick(R.id.ticket_button)
    protected void checkInWithTicket() {
        String eventId = getArguments().getString(EVENT_ID);
        // The same event id goes both to the modal activity and to the login fragment it hosts.
        startActivity(ModalEventActivity.intent(getActivity(), mAppId, eventId,
                EventbriteLoginFragment.newInstance(eventId, mEventbriteId)));
    }

    @Override
    public String getTitle(Context context) {
        return "Event";
    }
}
