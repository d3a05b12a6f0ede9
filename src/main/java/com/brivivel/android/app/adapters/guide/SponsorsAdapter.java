/*
 * Binds sponsors into the bookmarkable row with the name only, so setTexts hides the subtitle.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.view.View;

import com.brivivel.android.app.adapters.base.BookmarkableListAdapter;
import com.brivivel.android.app.model.features.items.Sponsor;
import com.brivivel.android.app.repository.HelperRepository;

import java.util.List;

/** Sponsor rows: the name, with the bookmark toggle. */
public class SponsorsAdapter extends BookmarkableListAdapter<Sponsor> {

    public SponsorsAdapter(Context context, List<Sponsor> items, HelperRepository helperRepository, String appStageId) {
        super(context, items, helperRepository, appStageId);
    }

    @Override
    protected void bindTexts(View row, Sponsor item) {
        // The null subtitle hides the row's second line.
        setTexts(row, item.name, null);
    }
}
