/*
 * Settings screen made of two child fragments placed in their layout containers. The social
 * networks panel is created with false and null, and the profile settings panel serves as the
 * general panel.
 */
package com.brivivel.android.app.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseAppFragment;

/**
 * The application's settings: the social networks panel above the general panel.
 */
public class AppSettingsFragment extends BaseAppFragment {

    public static AppSettingsFragment newInstance() {
        return new AppSettingsFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_app_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores both panels.
        if (savedInstanceState == null) {
            // Both panels are added in one transaction and committed together, so they appear at
            // the same time.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.social_settings_panel, SocialPanelFragment.newInstance(false, null))
                    .add(R.id.general_settings_panel, ProfileSettingsFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public String getTitle(Context context) {
        return "Settings";
    }
}
