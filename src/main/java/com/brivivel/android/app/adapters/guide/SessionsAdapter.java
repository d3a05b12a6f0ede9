/*
 * Binds sessions into the bookmarkable row. The subtitle is a time range formatted with the
 * device's time format, and the row icon is coloured from the session's colour, or hidden when
 * none is found.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import com.brivivel.android.app.R;
import com.brivivel.android.app.adapters.base.BookmarkableListAdapter;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.repository.HelperRepository;
import com.brivivel.android.app.utils.Utils;

import java.util.List;

/** Session rows: the title, the times and the track colour, with the bookmark toggle. */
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
        // The format follows the device's 12- or 24-hour setting, so the same session can read
        // "9:00 - 10:30" or "9:00 AM - 10:30 AM".
        java.text.DateFormat format = DateFormat.getTimeFormat(mContext);
        // The concatenation sits inside the else branch. No start time gives a null subtitle,
        // which is hidden; a start time without an end time gives the start time alone.
        String times = session.startTime == null ? null : format.format(session.startTime)
                + (session.endTime == null ? "" : " - " + format.format(session.endTime));
        setTexts(row, session.title, times);
        // The track's colour (DataUtils.setupTrackColor) marks the row.
        int color = Utils.getColor(mContext, session.color);
        View trackColor = row.findViewById(R.id.row_icon);
        // -1 is treated as "no colour" and hides the icon.
        trackColor.setVisibility(color != -1 ? View.VISIBLE : View.GONE);
        trackColor.setBackgroundColor(color);
    }
}
