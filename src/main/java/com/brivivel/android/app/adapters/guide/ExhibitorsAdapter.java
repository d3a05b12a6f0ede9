/*
 * Binds exhibitors into the bookmarkable row, showing only the name, so the subtitle line is
 * hidden.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.view.View;

import com.brivivel.android.app.adapters.base.BookmarkableListAdapter;
import com.brivivel.android.app.model.features.items.Exhibitor;
import com.brivivel.android.app.repository.HelperRepository;

import java.util.List;

/** Exhibitor rows: the name, with the bookmark toggle. */
public class ExhibitorsAdapter extends BookmarkableListAdapter<Exhibitor> {

    public ExhibitorsAdapter(Context context, List<Exhibitor> items, HelperRepository helperRepository, String appStageId) {
        super(context, items, helperRepository, appStageId);
    }

    @Override
    protected void bindTexts(View row, Exhibitor item) {
        // The null subtitle hides the second line through setTexts.
        setTexts(row, item.name, null);
    }
}
