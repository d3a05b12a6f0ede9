package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import com.brivivel.android.app.adapters.base.BookmarkableListAdapter;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.repository.HelperRepository;

import java.util.List;

/** Session rows: the title and the times, with the bookmark toggle. */
public class SessionsAdapter extends BookmarkableListAdapter<Session> {

    public enum Mode {
        SCHEDULE_FEATURE
    }

    public SessionsAdapter(Context context, List<Session> sessions, String appStageId, Mode mode,
                           HelperRepository helperRepository) {
        super(context, sessions, helperRepository, appStageId);
    }

    @Override
    protected void bindTexts(View row, Session session) {
        java.text.DateFormat format = DateFormat.getTimeFormat(mContext);
        String times = session.startTime == null ? null : format.format(session.startTime)
                + (session.endTime == null ? "" : " - " + format.format(session.endTime));
        setTexts(row, session.title, times);
    }
}
