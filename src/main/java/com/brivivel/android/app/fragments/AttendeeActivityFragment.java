/*
 * Shows one attendee's badge. The attendee is looked up by the id in the arguments within the full
 * attendee list from ReactiveDataFacade. The fragment subscribes to list updates for the lifetime
 * of its view and then asks for a refresh, so each list that arrives repeats the search and
 * refills the views. A match needs both a badge and badge attributes; otherwise the name field
 * says the attendee was not found.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.Attributes;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * An attendee's badge: photo, name, company and position.
 */
public class AttendeeActivityFragment extends BaseAppFragment implements Injectable {

    /**
     * Written by newInstance and read again on every list update.
     */
    private static final String ATTENDEE_ID = "AttendeeActivityFragment.ATTENDEE_ID";

    @Inject ReactiveDataFacade mReactiveDataFacade;

    @InjectView(R.id.avatar_image_view) ImageView mAvatarImageView;
    @InjectView(R.id.badge_name_text_view) TextView mNameTextView;
    @InjectView(R.id.badge_company_text_view) TextView mCompanyTextView;
    @InjectView(R.id.badge_position_text_view) TextView mPositionTextView;

    public static AttendeeActivityFragment newInstance(String attendeeId) {
        AttendeeActivityFragment fragment = new AttendeeActivityFragment();
        fragment.setArguments(Utils.fromStringPair(ATTENDEE_ID, attendeeId));
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_attendee_activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Updates arrive on the main thread because showAttendee writes to views, and the
        // subscription ends when the view is destroyed.
        unsubscrubeOnDestroyView(mReactiveDataFacade.getAttendeeAllUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAttendee, ex -> Timber.e(ex, "attendees loading error")));
        // Others may have checked in since the list was stored.
        mReactiveDataFacade.updateAttendeeAll();
    }

    private void showAttendee(List<Attendee> attendees) {
        // The id is read from the arguments each time, so it survives recreation of the fragment.
        String id = getArguments().getString(ATTENDEE_ID);
        if (attendees != null) {
            for (Attendee attendee : attendees) {
                // An attendee whose id matches but who has no badge or attributes does not count,
                // and the loop goes on.
                if (attendee.id.equals(id) && attendee.badge != null && attendee.badge.attrs != null) {
                    Attributes attrs = attendee.badge.attrs;
                    mNameTextView.setText(attrs.name);
                    Utils.setValueOrHide(attrs.company, mCompanyTextView);
                    Utils.setValueOrHide(attrs.position, mPositionTextView);
                    // An empty icon becomes null because Picasso rejects an empty path but takes
                    // null and shows the placeholder.
                    Picasso.with(getActivity())
                            .load(TextUtils.isEmpty(attrs.icon) ? null : attrs.icon)
                            .placeholder(R.drawable.left_menu_profile_avatar)
                            .error(R.drawable.left_menu_profile_avatar)
                            .into(mAvatarImageView);
                    // The first match wins, and returning here keeps the not-found text from
                    // overwriting it.
                    return;
                }
            }
        }
        // Reached for a null list, for no matching id, or for a match without badge attributes. A
        // later update can still replace this text.
        mNameTextView.setText("Attendee not found");
    }

    @Override
    public String getTitle(Context context) {
        return "Badge";
    }
}
