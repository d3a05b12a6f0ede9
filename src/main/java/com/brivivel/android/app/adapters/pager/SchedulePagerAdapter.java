/*
 * Pages a schedule feature day by day. FragmentStatePagerAdapter calls getItem only when a page is
 * needed, and each page is a new ScheduleDayFragment that gets everything through its arguments:
 * the feature id, the day id, and whether it is "my schedule". Page count and titles come from the
 * same days list, so position i always means days.get(i).
 */
package com.brivivel.android.app.adapters.pager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brivivel.android.app.fragments.base.BaseQueryFragment;
import com.brivivel.android.app.fragments.guide.ScheduleDayFragment;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;

/** One ScheduleDayFragment page per day of the schedule. */
public class SchedulePagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    private final ScheduleFeature mFeature;
    private final boolean mIsMySchedule;

    /**
     * isMySchedule is passed unchanged to every day page.
     */
    public SchedulePagerAdapter(Context context, FragmentManager fm, ScheduleFeature feature, boolean isMySchedule) {
        super(fm);
        mContext = context;
        mFeature = feature;
        mIsMySchedule = isMySchedule;
    }

    @Override
    public Fragment getItem(int position) {
        // Everything goes into the arguments Bundle rather than fields, so the framework can
        // recreate the page from its saved state.
        Bundle args = new Bundle();
        args.putString(BaseQueryFragment.PARAM_FEATURE_ID, mFeature.id);
        args.putString(BaseQueryFragment.PARAM_ARG, mFeature.days.get(position).id);
        args.putBoolean(ScheduleDayFragment.PARAM_IS_MY_SCHEDULE, mIsMySchedule);
        ScheduleDayFragment fragment = new ScheduleDayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null days list gives no pages, so getItem and getPageTitle are never asked for a
        // position then.
        return mFeature.days == null ? 0 : mFeature.days.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFeature.days.get(position).getPageTitle(mContext);
    }
}
