/*
 * Supplies the title that the activity shows for each fragment, from the PARAM_TITLE argument, and
 * whether the notification menu is shown.
 */
package com.brivivel.android.app.fragments.base;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public static final String PARAM_TITLE = "BaseFragment.PARAM_TITLE";

    /**
     * The action bar title shown while this fragment is the content; null keeps the app name.
     */
    public String getTitle(Context context) {
        // Returns null when the fragment has no arguments or no title argument.
        return getArguments() != null ? getArguments().getString(PARAM_TITLE) : null;
    }

    /**
     * Hidden by default; a subclass returns true to show it.
     */
    public boolean isNotificationMenuVisible() {
        return false;
    }
}
