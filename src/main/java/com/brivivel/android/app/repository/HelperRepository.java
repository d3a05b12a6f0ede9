/*
 * Holds the single BriefcaseHelper given by injection and hands that same instance to every
 * caller, so all adapters share one bookmark helper.
 */
package com.brivivel.android.app.repository;

import com.brivivel.android.app.persistance.BriefcaseHelper;

import javax.inject.Inject;
import javax.inject.Singleton;

/** What the adapters need to show and toggle bookmarks. */
@Singleton
public class HelperRepository {

    private final BriefcaseHelper mBriefcaseHelper;

    @Inject
    public HelperRepository(BriefcaseHelper briefcaseHelper) {
        mBriefcaseHelper = briefcaseHelper;
    }

    public BriefcaseHelper getBriefcaseHelper() {
        return mBriefcaseHelper;
    }
}
