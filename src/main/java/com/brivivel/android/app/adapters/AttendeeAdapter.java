package com.brivivel.android.app.adapters;

import android.content.Context;
import android.view.View;

import com.brivivel.android.app.adapters.base.BookmarkableListAdapter;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.repository.HelperRepository;

import java.util.ArrayList;

/** Attendee rows: the badge's name and company, with the bookmark toggle. */
public class AttendeeAdapter extends BookmarkableListAdapter<Attendee> {

    public AttendeeAdapter(Context context, HelperRepository helperRepository, String appStageId) {
        super(context, new ArrayList<>(), helperRepository, appStageId);
    }

    @Override
    protected void bindTexts(View row, Attendee attendee) {
        if (attendee.badge == null || attendee.badge.attrs == null) {
            setTexts(row, attendee.id, null);
        } else {
            setTexts(row, attendee.badge.attrs.name, attendee.badge.attrs.company);
        }
    }
}
