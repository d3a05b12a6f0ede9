package com.brivivel.android.app.activities.base;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivivel.android.app.BrivivelActivityModule;
import com.brivivel.android.app.BrivivelApplication;
import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.repository.HelperRepository;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.AppMetadataHelper;

import dagger.ObjectGraph;

/**
 * An activity of one stage: the app id and the event id (may be null) come from the intent, or
 * with no extras the app id setting and no event. Its content fragment sits in R.id.content_frame.
 */
public abstract class BaseAppActivity extends FragmentActivity {

    private static final String APP_ID = "BaseAppActivity.APP_ID";
    private static final String EVENT_ID = "BaseAppActivity.EVENT_ID";

    private String mAppId;
    private String mEventId;
    private ObjectGraph mObjectGraph;

    public static void putArgs(Intent intent, String appId, String eventId) {
        intent.putExtra(APP_ID, appId);
        intent.putExtra(EVENT_ID, eventId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAppId = getIntent().getStringExtra(APP_ID);
        if (mAppId == null) {
            mAppId = getString(R.string.app_id);
        }
        mEventId = getIntent().getStringExtra(EVENT_ID);
        final ObjectGraph appGraph = BrivivelApplication.getApp(this).getObjectGraph(mAppId);
        // In a single build the app id is the one event's id, and so is the event id.
        if (mEventId == null && appGraph.get(AppMetadataHelper.class).isSingle()) {
            mEventId = mAppId;
        }
        // The graph exists before super.onCreate, where restored fragments attach and get injected.
        mObjectGraph = appGraph.plus(new BrivivelActivityModule(mEventId));
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (content instanceof BaseFragment) {
                showTitle((BaseFragment) content);
            }
        });
    }

    public ObjectGraph getObjectGraph() {
        return mObjectGraph;
    }

    public HoustonProvider getHoustonProvider() {
        return mObjectGraph.get(HoustonProvider.class);
    }

    public BriefcaseHelper getBriefcaseHelper() {
        return mObjectGraph.get(BriefcaseHelper.class);
    }

    public HelperRepository getHelperRepository() {
        return mObjectGraph.get(HelperRepository.class);
    }

    public String getAppId() {
        return mAppId;
    }

    public String getEventId() {
        return mEventId;
    }

    public String getAppStageID() {
        return mEventId != null ? mEventId : mAppId;
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public void switchContent(BaseFragment fragment) {
        switchContent(fragment, false, true);
    }

    public void switchContent(BaseFragment fragment, boolean clearBackStack, boolean addToBackStack) {
        switchContent(fragment, Source.FRAGMENT, clearBackStack, addToBackStack);
    }

    public void switchContent(BaseFragment fragment, Source source, boolean clearBackStack, boolean addToBackStack) {
        final FragmentManager fm = getSupportFragmentManager();
        if (clearBackStack) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        final FragmentTransaction transaction = fm.beginTransaction().replace(R.id.content_frame, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        showTitle(fragment);
    }

    private void showTitle(BaseFragment fragment) {
        final String title = fragment.getTitle(this);
        getSupportActionBar().setTitle(title != null ? title : getString(R.string.app_name));
    }

    /**
     * Every result goes to the content fragment with its request code as it came (Crop starts from
     * the activity; EventBadgeSettings hands results on to its panels).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Fragment content = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (content != null) {
            content.onActivityResult(requestCode, resultCode, data);
        }
    }
}
