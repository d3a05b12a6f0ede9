/*
 * bind is called once per toggle view, recycled rows included. Each click updates the view at
 * once, then matches it to the helper's state when the request answers, or restores that state on
 * error. The listener is read at answer time, so setting it later still takes effect.
 */
package com.brivivel.android.app.widget.controller.base;

import android.view.View;

import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.repository.HelperRepository;

import rx.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * Binds a toggle view to an item's bookmark: the view is selected while the item is bookmarked, and
 * a click flips the bookmark through BriefcaseHelper, then tells the listener on the main thread.
 */
public class BaseBookmarkController {

    public interface OnBookmarksNeedInvalidateListener {
        void onBookmarksNeedInvalidate();
    }

    private final HelperRepository mHelperRepository;
    private final String mAppStageId;
    private OnBookmarksNeedInvalidateListener mListener;

    public BaseBookmarkController(HelperRepository helperRepository, String appStageId) {
        mHelperRepository = helperRepository;
        mAppStageId = appStageId;
    }

    public void setOnBookmarksNeedInvalidateListener(OnBookmarksNeedInvalidateListener listener) {
        mListener = listener;
    }

    public void bind(View toggle, String itemId) {
        BriefcaseHelper helper = mHelperRepository.getBriefcaseHelper();
        // The tag tells whether a recycled toggle still shows this item when the change lands.
        toggle.setTag(itemId);
        toggle.setSelected(helper.isBookmarked(itemId));
        toggle.setOnClickListener(v -> {
            // The new value inverts what the helper holds now, not the view's selection: an
            // unbookmarked item is selected and requested as true.
            boolean bookmarked = !helper.isBookmarked(itemId);
            v.setSelected(bookmarked);
            // take(1) ends the subscription after the first answer, and observeOn moves the view
            // updates to the main thread.
            helper.setBookmarked(mAppStageId, itemId, bookmarked)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(briefcases -> {
                        if (itemId.equals(v.getTag())) {
                            v.setSelected(helper.isBookmarked(itemId));
                        }
                        // The listener hears of the change even when the toggle has since been
                        // bound to another item.
                        if (mListener != null) {
                            mListener.onBookmarksNeedInvalidate();
                        }
                    }, e -> {
                        Timber.e(e, "bookmark %s failed", itemId);
                        if (itemId.equals(v.getTag())) {
                            v.setSelected(helper.isBookmarked(itemId));
                        }
                    });
        });
    }
}
