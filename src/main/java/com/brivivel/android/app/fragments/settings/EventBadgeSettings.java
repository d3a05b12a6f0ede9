/*
 * Hosts the badge editing screen as a container of child panels and runs its save flow. On first
 * creation it reads the application config once and adds a badge panel and a social panel, plus a
 * profile settings panel when the config says the app is single. The badge panel receives this
 * fragment's arguments with the IS_SINGLE flag added. The submit menu item checks the name, saves
 * the badge, then its social links under the returned badge id, checks in when the injected flag
 * is single, refreshes cached data and closes the screen. Activity results are passed on to the
 * badge panel.
 */
package com.brivivel.android.app.fragments.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.InjectView;

import com.brivivel.android.app.R;
import com.brivivel.android.app.annotations.EventId;
import com.brivivel.android.app.annotations.ForApplication;
import com.brivivel.android.app.annotations.IsSingle;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.widget.ProgressLayout;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Allow to pass all data for created or loaded badge
 */
public class EventBadgeSettings extends BaseAppFragment implements Injectable {

    protected static final String BADGE_ID = "badgeId";
    protected static final String COMPANY = "company'";
    /**
     * Argument key under which the single flag from the config is handed to the badge panel.
     */
    public static final String IS_SINGLE = "isSingle";

    @Inject
    HoustonProvider mHoustonProvider;

    @Inject
    @ForApplication
    SharedPreferences mSharedPreferences;

    @Inject
    ObjectMapper mMapper;

    @EventId
    @Inject
    String eventId;

    @Inject
    SocialProvider mSocialProvider;

    @Inject
    ReactiveDataFacade mReactiveDataFacade;

    @InjectView(R.id.progress_layout)
    ProgressLayout mProgressLayout;

    /**
     * Injected flag read by the submit flow; onViewCreated uses the value from the application
     * config instead.
     */
    @IsSingle
    @Inject
    boolean isSingle;

    public static EventBadgeSettings newInstance() {
        return new EventBadgeSettings();
    }

    /**
     * @param badgeId id of edited badge
     * @return new instance of edit badge screen
     */
    public static EventBadgeSettings newInstance(String badgeId) {
        // The id is stored under BADGE_ID so that onViewCreated can bind the social panel to the
        // badge being edited.
        EventBadgeSettings fragment = new EventBadgeSettings();
        Bundle b = new Bundle();
        b.putString(BADGE_ID, badgeId);
        fragment.setArguments(b);
        return fragment;
    }

    public static EventBadgeSettings newInstance(ProfileDataBundle bundle) {
        EventBadgeSettings fragment = new EventBadgeSettings();
        Bundle b = new Bundle();
        // Stored under the badge panel's own DATA key, because the whole arguments bundle is later
        // handed to that panel unchanged.
        b.putParcelable(BadgePanelFragment.DATA, bundle);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the submit item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_event_badge_settings;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After a recreation the child fragment manager restores the panels itself, so adding them
        // again would stack duplicates in the same containers.
        if (savedInstanceState == null) {
            // first() takes only the first config, so the panels are added once even if the config
            // stream emits again.
            unsubscrubeOnDestroy(
                    mHoustonProvider.getApplicationConfig()
                            .map(conf -> conf.data.isSingle())
                            .first()
                            .subscribe(isSingle -> {

                                final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                                BadgePanelFragment badgePanelFragment = new BadgePanelFragment();
                                // The same arguments bundle is reused, so the badge panel sees
                                // BADGE_ID or DATA together with IS_SINGLE; a fragment made by the
                                // no-argument factory gets a fresh bundle.
                                Bundle args = getArguments();
                                if (args == null) {
                                    args = new Bundle();
                                }
                                args.putBoolean(IS_SINGLE, isSingle);
                                badgePanelFragment.setArguments(args);
                                transaction.add(R.id.badge_edit_panel, badgePanelFragment);

                                // In single mode the social panel is not tied to a badge;
                                // otherwise it gets BADGE_ID, which is null when no badge id was
                                // passed in.
                                if (isSingle) {
                                    SocialPanelFragment socialPanelFragment = SocialPanelFragment.newInstance(false /*no badgeId*/, null /*no badgeId*/);
                                    transaction.add(R.id.social_settings_panel, socialPanelFragment);
                                } else {
                                    // instance for saving
                                    final String badgeId = args.getString(BADGE_ID);
                                    SocialPanelFragment socialPanelFragment = SocialPanelFragment.newInstance(true /*use badgeId*/, badgeId);
                                    transaction.add(R.id.social_settings_panel, socialPanelFragment);
                                }

                                if (isSingle) {
                                    // The general profile panel exists only in single mode.
                                    transaction.add(R.id.general_settings_panel, ProfileSettingsFragment.newInstance());
                                }

                                transaction.commit();
                            }, ex -> Utils.userError(getActivity(), ex, "Can not load settings now",
                                    "app config loading error")));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.badge_settings, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        if (item.getItemId() == R.id.submit) {

            // Panels are found by the containers they were added to; both are null while the
            // config has not loaded or after it failed, and the click is then consumed without
            // effect.
            final BadgePanelFragment badgePanelFragment = (BadgePanelFragment) getChildFragmentManager().findFragmentById(R.id.badge_edit_panel);
            final SocialPanelFragment socialPanelFragment = (SocialPanelFragment) getChildFragmentManager().findFragmentById(R.id.social_settings_panel);

            if (badgePanelFragment == null || socialPanelFragment == null) {
                return true;
            }

            // Only the name is checked, and only for zero length, so a name of spaces passes.
            if (TextUtils.isEmpty(badgePanelFragment.mNameEditText.getText().toString())) {
                Utils.showAlert(getActivity(),
                        "Please enter your name");
            } else {
                // Progress stays up until the finallyDo step below puts the content back, on
                // success and on error alike.
                mProgressLayout.switchState(ProgressLayout.State.PROGRESS);

                // The badge is saved first because the social save needs its id; the emitted
                // String[] carries the badge id in element 0, and the social result is dropped so
                // that array flows on unchanged.
                unsubscrubeOnDestroy(
                        badgePanelFragment.save() //save badge firstly, compose done chain
                                .flatMap(badgeIdAndRev -> {
                                    // with saved social
                                    return socialPanelFragment.save(badgeIdAndRev[0])
                                            .map(socialSavedDone -> badgeIdAndRev);
                                })
                                .flatMap(badgeIdAndRev -> {

                                    // In non-single mode no check-in happens and the saved id goes
                                    // straight to the refresh step.
                                    if (!isSingle) {
                                        return Observable.just(badgeIdAndRev);
                                    }

                                    return mReactiveDataFacade.updateMyAttendee()
                                            .flatMap(attendee -> {
                                                Observable<String[]> checkinObservable;

                                                // A non-null attendee from the refresh means the
                                                // user is already checked in, so the check-in call
                                                // is skipped.
                                                if (attendee != null) {
                                                    checkinObservable = Observable.just(badgeIdAndRev);
                                                } else {
                                                    // Eventbrite ticket data kept in preferences selects
                                                    // the ticket check-in; without it, a plain check-in
                                                    // with the event id and badge id is made.
                                                    final EventbriteAttendee eventbriteAttendee = EventbriteAttendee.readFromPrefs(mSharedPreferences, mMapper);

                                                    if (eventbriteAttendee != null) {
                                                        checkinObservable = mSocialProvider
                                                                .eventbriteCheckin(badgeIdAndRev[0],
                                                                        eventbriteAttendee.email,
                                                                        eventbriteAttendee.orderId,
                                                                        eventbriteAttendee.barcode,
                                                                        eventId)
                                                                .map(ok -> badgeIdAndRev);
                                                    } else {
                                                        checkinObservable = mSocialProvider
                                                                .checkin(eventId, badgeIdAndRev[0])
                                                                .map(ok -> badgeIdAndRev);
                                                    }
                                                }
                                                return checkinObservable;
                                            });

                                })

                                .flatMap(badgeIdAndRev -> Observable.mergeDelayError(
                                        mReactiveDataFacade.updateMyBadges(),
                                        mReactiveDataFacade.updateMyAttendee(),
                                        mReactiveDataFacade.updateAttendeeAll())
                                        .onErrorReturn(ex -> null)
                                        .count()
                                        .map(any -> badgeIdAndRev))
                                .observeOn(AndroidSchedulers.mainThread())
                                .finallyDo(() -> mProgressLayout.switchState(ProgressLayout.State.CONTENT))
                                .subscribe(idAndRev -> {
                                            // Runs only after the refresh step, whose errors are
                                            // turned into one null item and counted away, so a
                                            // failed refresh still closes the screen; save and
                                            // check-in errors go to the error handler instead.
                                            closeFragment();
                                        },
                                        ex -> Utils.userError(getActivity(),
                                                ex,
                                                "Something wrong",
                                                "save badge failed")));
            }

        } else {
            // Menu items other than submit get the default handling.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach this fragment first and are passed on to the badge panel; if that panel
        // has not been added, only the default handling runs.
        final Fragment badgePanelFragment = getChildFragmentManager().findFragmentById(R.id.badge_edit_panel);
        if (badgePanelFragment != null) {
            badgePanelFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
