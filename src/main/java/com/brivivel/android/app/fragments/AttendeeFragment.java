/*
 * Lists the stage's attendees, leaving out banned ones. The adapter is built once per view with a
 * click that opens AttendeeActivityFragment for the tapped attendee. Each list from
 * ReactiveDataFacade is filtered into a new list and handed to swap. The empty view's text tells
 * "no attendees" apart from a failed load. A refresh is requested after subscribing.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.AttendeeAdapter;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.Injectable;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * The attendees of the stage (banned ones left out); a tap opens the attendee's badge.
 */
public class AttendeeFragment extends BaseAppFragment implements Injectable {

    @Inject
    ReactiveDataFacade mReactiveDataFacade;

    @InjectView(R.id.list)
    ListView mListView;
    @InjectView(R.id.empty)
    TextView mEmptyView;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_attendee;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with no items, and rows appear only when the first list is swapped
        // in.
        AttendeeAdapter adapter = new AttendeeAdapter(getActivity(), getBaseActivity().getHelperRepository(),
                getBaseActivity().getAppStageID());
        // Giving a listener makes the base adapter set a click handler on each row; ListView's own
        // item click is not used here.
        adapter.setOnItemClickListener(attendee -> getBaseActivity().switchContent(
                AttendeeActivityFragment.newInstance(attendee.id)));
        mListView.setAdapter(adapter);
        mListView.setEmptyView(mEmptyView);

        unsubscrubeOnDestroyView(mReactiveDataFacade.getAttendeeAllUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attendees -> {
                    // A new list is built on each update because the adapter's list is replaced,
                    // never edited.
                    List<Attendee> shown = new ArrayList<>();
                    if (attendees != null) {
                        for (Attendee attendee : attendees) {
                            if (!attendee.isBanned()) {
                                shown.add(attendee);
                            }
                        }
                    }
                    // Set only once a list has arrived, so an empty screen before that shows the
                    // layout's own text.
                    mEmptyView.setText(R.string.screens_no_attendees);
                    adapter.swap(shown);
                }, ex -> {
                    // In RxJava, onError ends the subscription, so after a failure this screen
                    // gets no more updates until its view is created again.
                    mEmptyView.setText(R.string.screens_load_failed);
                    Timber.e(ex, "attendees failed");
                }));
        mReactiveDataFacade.updateAttendeeAll();
    }

    @Override
    public String getTitle(Context context) {
        return "Attendees";
    }
}
