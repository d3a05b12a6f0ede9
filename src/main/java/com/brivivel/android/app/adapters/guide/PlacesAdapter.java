/*
 * Binds places into the bookmarkable row with the name alone, so setTexts hides the subtitle line.
 */
package com.brivivel.android.app.adapters.guide;

import android.content.Context;
import android.view.View;

import com.brivivel.android.app.adapters.base.BookmarkableListAdapter;
import com.brivivel.android.app.model.features.items.Place;
import com.brivivel.android.app.repository.HelperRepository;

import java.util.List;

/** Place rows: the name, with the bookmark toggle. */
public class PlacesAdapter extends BookmarkableListAdapter<Place> {

    public PlacesAdapter(Context context, List<Place> items, HelperRepository helperRepository, String appStageId) {
        super(context, items, helperRepository, appStageId);
    }

    @Override
    protected void bindTexts(View row, Place item) {
        // The null subtitle makes setTexts set the second line to GONE.
        setTexts(row, item.name, null);
    }
}
