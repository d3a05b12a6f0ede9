/*
 * Chooses the screen for the profile entry point by chaining two reactive lookups: the profile
 * first, then, only when someone is signed in, my attendee for the stage.
 */
package com.brivivel.android.app.utils;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.profile.SignupStep2Fragment;
import com.brivivel.android.app.fragments.settings.EventBadgeSettings;
import com.brivivel.android.app.providers.ReactiveDataFacade;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;

@Singleton
public class FlowUtils {

    private final ReactiveDataFacade mReactiveDataFacade;

    @Inject
    public FlowUtils(ReactiveDataFacade reactiveDataFacade) {
        mReactiveDataFacade = reactiveDataFacade;
    }

    /**
     * Nobody signed in: the email sign-up. Signed in: the badge screen, with my attendee's badge
     * when I am checked in to the stage.
     */
    public Observable<BaseAppFragment> loginOrCompleteProfileFragment() {
        // first() takes one emission from each stream and fails with NoSuchElementException if a
        // stream completes empty; a null profile means nobody is signed in, and a null attendee
        // (not checked in) opens the badge screen with no badge id.
        return mReactiveDataFacade.updateProfile()
                .first()
                .flatMap(profile -> profile == null
                        ? Observable.<BaseAppFragment>just(SignupStep2Fragment.newInstance(false))
                        : mReactiveDataFacade.updateMyAttendee()
                                .first()
                                .<BaseAppFragment>map(attendee -> attendee != null
                                        ? EventBadgeSettings.newInstance(attendee.badge.id)
                                        : EventBadgeSettings.newInstance()));
    }
}
