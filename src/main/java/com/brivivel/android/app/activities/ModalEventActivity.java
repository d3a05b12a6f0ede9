package com.brivivel.android.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.base.BaseFragment;

/**
 * Shows one fragment alone, rebuilt from its class name and arguments.
 */
public class ModalEventActivity extends BaseAppActivity {

    private static final String FRAGMENT_CLASS = "ModalEventActivity.FRAGMENT_CLASS";
    private static final String FRAGMENT_ARGS = "ModalEventActivity.FRAGMENT_ARGS";

    public static Intent intent(Context context, String appId, String eventId, Fragment fragment) {
        final Intent intent = new Intent(context, ModalEventActivity.class);
        putArgs(intent, appId, eventId);
        intent.putExtra(FRAGMENT_CLASS, fragment.getClass().getName());
        intent.putExtra(FRAGMENT_ARGS, fragment.getArguments());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modal);
        if (savedInstanceState == null) {
            final Fragment fragment = Fragment.instantiate(this,
                    getIntent().getStringExtra(FRAGMENT_CLASS), getIntent().getBundleExtra(FRAGMENT_ARGS));
            switchContent((BaseFragment) fragment, false, false);
        }
    }
}
