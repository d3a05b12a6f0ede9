/*
 * Binds speakers into the bookmarkable row, with the name as title and the company as subtitle.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.view.View;

import com.brivivel.android.app.adapters.base.BookmarkableListAdapter;
import com.brivivel.android.app.model.features.items.Speaker;
import com.brivivel.android.app.repository.HelperRepository;

import java.util.List;

/** Speaker rows: the name and company, with the bookmark toggle. */
public class SpeakersAdapter extends BookmarkableListAdapter<Speaker> {

    public SpeakersAdapter(Context context, List<Speaker> items, HelperRepository helperRepository, String appStageId) {
        super(context, items, helperRepository, appStageId);
    }

    @Override
    protected void bindTexts(View row, Speaker item) {
        // A null or empty company hides the subtitle line through setTexts.
        setTexts(row, item.name, item.company);
    }
}
