/*
 * Sits between ImmutableListCustomViewAdapter and the guide adapters. bindView shows the row's
 * bookmark toggle, hands it the item's id through one BaseBookmarkController, and then asks the
 * subclass to fill the texts through bindTexts.
 */
package com.brivivel.android.app.adapters.base;

import android.content.Context;
import android.view.View;

import com.brivivel.android.app.R;
import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.repository.HelperRepository;
import com.brivivel.android.app.widget.controller.base.BaseBookmarkController;

import java.util.List;

/** Rows of bookmarkable items: the row's toggle shows and changes the item's bookmark. */
public abstract class BookmarkableListAdapter<T extends Identifiable> extends ImmutableListCustomViewAdapter<T> {

    /**
     * One controller serves every row, built from the same repository and stage id.
     */
    private final BaseBookmarkController mBookmarkController;

    public BookmarkableListAdapter(Context context, List<T> items, HelperRepository helperRepository,
                                   String appStageId) {
        super(context, items);
        mBookmarkController = new BaseBookmarkController(helperRepository, appStageId);
    }

    /**
     * Passed straight through to the controller, so it can be set at any time after construction.
     */
    public void setOnBookmarksNeedInvalidateListener(BaseBookmarkController.OnBookmarksNeedInvalidateListener listener) {
        mBookmarkController.setOnBookmarksNeedInvalidateListener(listener);
    }

    @Override
    protected void bindView(View row, T item) {
        View toggle = row.findViewById(R.id.row_bookmark);
        // Made visible on each bind, whatever state the inflated or recycled row was in.
        toggle.setVisibility(View.VISIBLE);
        // Binding by id is why T must be Identifiable.
        mBookmarkController.bind(toggle, item.getId());
        bindTexts(row, item);
    }

    protected abstract void bindTexts(View row, T item);
}
