/*
 * Shows the general account settings panel: a private messages toggle, the user's badge count with
 * a link to the badge list, logout, and bundled privacy and terms pages. The toggle mirrors the
 * DISABLE_MESSAGING profile setting and writes the inverted value back to the server, then
 * refreshes the profile. Logout clears stored preferences for each known event, logs out on the
 * server, then wipes the app preferences, the event-less store and each initialized social network
 * before restarting MainActivity. View subscriptions end with the view, while the logout chain
 * lives until the fragment is destroyed.
 */
package com.brivivel.android.app.fragments.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.annotations.AppId;
import com.brivivel.android.app.annotations.ForApplication;
import com.brivivel.android.app.fragments.BadgesListFragment;
import com.brivivel.android.app.fragments.WebViewFragment;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.FlattenOperator;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;

import okio.BufferedSource;
import okio.Okio;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.util.async.Async;

import timber.log.Timber;

public class ProfileSettingsFragment extends BaseAppFragment implements Injectable {

    @Inject
    HoustonProvider mHoustonProvider;

    @Inject
    ReactiveDataFacade mReactiveDataFacade;

    @Inject
    @ForApplication
    SharedPreferences mSharedPreferences;

    @AppId
    @Inject
    String appId;

    @Inject
    SocialProvider mSocialProvider;

    @InjectView(R.id.badges_button)
    View badgesButton;

    @InjectView(R.id.badges_count_textview)
    TextView mBadgesCountTextView;

    @InjectView(R.id.private_messages_container)
    ViewGroup mPrivateMessagesContainer;

    /**
     * Profile setting key whose value is "true" when messaging is turned off, so the toggle always
     * shows its inverse.
     */
    private static final String DISABLE_MESSAGING = "disable_messaging";

    /**
     * Created in onCreate; logout uses it to sign out of each social network it has initialized.
     */
    private SocialNetworkManager mSocialNetworkManager;

    public static ProfileSettingsFragment newInstance() {
        return new ProfileSettingsFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.panel_general_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSocialNetworkManager = SocialManagerUtils.initializeSocialManager(this);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("UnnecessaryUnboxing")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the added toggle vertically centred in its container.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        final CompoundButton button;

        // Switch is used from API 14 and CheckBox below it; both are CompoundButton, so the code
        // below works with either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            button = new Switch(getActivity());
        } else {
            button = new CheckBox(getActivity());
        }

        mPrivateMessagesContainer.addView(button, layoutParams);

        // Null profiles are skipped, and a missing setting parses as false, so the toggle is
        // checked; a stored "true" unchecks it.
        Observable<Boolean> profileUpdates = mReactiveDataFacade.getProfileUpdates()
                .filter(profile -> profile != null)
                .map(profile -> !Boolean.parseBoolean(profile.settings.get(DISABLE_MESSAGING)))
                .observeOn(AndroidSchedulers.mainThread());
        unsubscrubeOnDestroyView(
                profileUpdates.subscribe(button::setChecked)
        );

        // Every change of checked state sends the inverted value and then reloads the profile;
        // failures are only logged, so the toggle keeps its new state even when the save failed.
        button.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    unsubscrubeOnDestroyView(
                            mSocialProvider.profileSettings(DISABLE_MESSAGING, Boolean.toString(!isChecked))
                                    .flatMap(val -> mReactiveDataFacade.updateProfile())
                                    .subscribe(profile -> {
                                            },
                                            ex -> {
                                                Timber.e(ex, "disable messages error");
                                            })
                    );

                }
        );

        // In single mode the badge list button is hidden.
        unsubscrubeOnDestroyView(
                mHoustonProvider.getApplicationConfig()
                        .map(c -> c.data.isSingle())
                        .subscribe(single -> {
                            badgesButton.setVisibility(single ? View.GONE : View.VISIBLE);
                        }));

        unsubscrubeOnDestroyView(
                mReactiveDataFacade
                        .getMyBadgesUpdates()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(badges -> {
                            // A null badge list is shown as a count of 0.
                            mBadgesCountTextView.setText(Integer.toString(badges != null ? badges.size() : 0));
                        }));
    }

    @OnClick(R.id.badges_button)
    protected void showBadges() {
        getBaseActivity().switchContent(BadgesListFragment.newInsance());
    }

    @OnClick(R.id.logout_button)
    protected void logout() {
        // Only the first event list is used, with an empty list if none arrives, and each event's
        // id is passed on one at a time.
        unsubscrubeOnDestroy(
                mReactiveDataFacade.getEventListUpdates()
                        .map(resp -> resp.items)
                        .firstOrDefault(Collections.emptyList())
                        .lift(new FlattenOperator<>())
                        .map(event -> event.id)
                        // clear events data firstly
                        .doOnNext(eventId -> clearEventData(eventId))
                        // passes null. if no any event.
                        .lastOrDefault(null)
                        .flatMap(lastEventId -> mSocialProvider.logout())
                        .doOnNext(resultSuccess -> {
                            // Runs only after the server logout succeeded, so a failure anywhere
                            // before leaves app preferences and social sessions as they were.
                            mSharedPreferences.edit().clear().apply();
                            // clear event data stored without an event id
                            clearEventData(null);

                            final Collection<? extends SocialNetwork> socialNetworks =
                                    mSocialNetworkManager.getInitializedSocialNetworks();

                            for (final SocialNetwork network : socialNetworks) {
                                network.logout();
                            }

                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(resultSuccess -> {
                                    // restart the app from a clean state
                                    final Intent intent = new Intent(getActivity(), MainActivity.class);
                                    // The new MainActivity starts from a clean state and the
                                    // current activity is finished so the user cannot go back into
                                    // the logged-out screens.
                                    BaseAppActivity.putArgs(intent, appId, null);
                                    startActivity(intent);
                                    getActivity().finish();
                                },
                                ex -> {
                                    // don't erase user data if there was any exception during logout
                                    Utils.userError(getActivity(),
                                            ex,
                                            "Can not logout now",
                                            "can not logout");
                                }));

    }

    private void clearEventData(String eventId) {
        // Per-event store name built from the app id and event id, for example app "a1" and event
        // "e7" give "storate_a1_e7"; a null event id is formatted as "null", which is how the
        // event-less store is named.
        final String prefName = String.format("storate_%s_%s", appId, eventId);
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    @OnClick(R.id.private_policy_button)
    protected void openPrivatePolicy() {
        openAssetResource("privacy_policy.html", getString(R.string.private_policy));
    }

    @OnClick(R.id.terms_of_services_button)
    protected void openTermsOfServices() {
        openAssetResource("terms.html", getString(R.string.terms_of_services));
    }

    private void openAssetResource(String name, String titie) {
        // The asset is read as UTF-8 on the io scheduler; an IOException is wrapped so that it
        // reaches the error callback, where it is only logged.
        Async.start(() -> {
                    final AssetManager assets = getActivity().getAssets();
                    try (BufferedSource source = Okio.buffer(Okio.source(assets.open(name)))) {
                        return source.readUtf8();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(content -> {
                            // The loaded file content and title are shown in a web view screen
                            // that replaces the current content.
                            getBaseActivity().switchContent(WebViewFragment.newInstance(titie, content, false));
                        },
                        ex -> Timber.e(ex, "Error opening %s", name));
    }

}
