/*
 * A static page: it inflates fragment_powered_by_brivivel with a fixed title and loads no data.
 */
package com.brivivel.android.app.fragments;

import android.content.Context;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;

/**
 * A page about the builder the app is made with.
 */
public class PoweredByBrivivelFragment extends BaseAppFragment {

    public static PoweredByBrivivelFragment newInstance() {
        return new PoweredByBrivivelFragment();
    }

    @Override
    protected int getLayoutResource() {
        // The layout holds all the content; no views are bound in code.
        return R.layout.fragment_powered_by_brivivel;
    }

    @Override
    public String getTitle(Context context) {
        return "Powered by Brivivel";
    }
}
