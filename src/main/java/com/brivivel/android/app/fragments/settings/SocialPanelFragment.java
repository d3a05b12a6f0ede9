/*
 * Shows one switch per social network for the user's profile, marking which accounts are connected
 * and, in badge mode, whether each network is enabled for that badge. Dependencies are injected in
 * onAttach, arguments are read in onCreate and views are bound in onCreateView, all before
 * onViewCreated subscribes to profile and badge updates and rebuilds the switches on every
 * emission. Tapping a switch's connect control either connects or disconnects that network and
 * then reloads the profile. Toggles made in badge mode build up in mapSwitchState, which save
 * later turns into badge-settings requests.
 */
package com.brivivel.android.app.fragments.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.InjectViews;

import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.SocialPerson;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.profile.SignupStep2Fragment;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;
import com.brivivel.android.app.widget.SocialSwitch;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;

import timber.log.Timber;

public class SocialPanelFragment extends BaseAppFragment {

    /**
     * Joined with a network name to form the badge setting key, so twitter becomes
     * "disable_twitter"; the stored flag is the inverse of the switch state.
     */
    private static final String DISABLE = "disable_";

    protected static final String BADGE_ID = "badgeId";

    public static final String IS_FOR_BADGE = "isForBadge";

    @Inject
    ReactiveDataFacade mReactiveDataFacade;

    @Inject
    SocialProvider mSocialProvider;

    @Inject
    ObjectMapper mMapper;

    @InjectView(R.id.social_panel_container)
    ViewGroup mButtonsLayout;
    /**
     * The loop pairs this list with SocialNetwork.values() by index, so changing the order of
     * either one changes which switch shows which network.
     */
    @InjectViews({R.id.email_switch, R.id.twitter_switch,
            R.id.facebook_switch, R.id.google_switch,
            R.id.linkedin_switch}) List<SocialSwitch> mSocialSwitches;
    @InjectView(R.id.progress_bar)
    ProgressBar mProgressBar;

    /**
     * Maps a network name to the state the user chose in badge mode; it outlives each rebuild of
     * the switches so a choice is kept when the badge has no setting, and save reads it.
     */
    private Map<String, Boolean> mapSwitchState = new HashMap<>();

    private SocialNetworkManager mSocialNetworkManager;

    private String badgeId;
    private boolean isForBadge;

    //region Lifecycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((BaseAppActivity) getActivity()).getObjectGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // badgeId may be null, in which case no badge stream is requested.
        badgeId = getArguments().getString(BADGE_ID);
        isForBadge = getArguments().getBoolean(IS_FOR_BADGE);
        // Kept for socialButtonAction, which looks up the library network for a tapped switch
        // here.
        mSocialNetworkManager = SocialManagerUtils.initializeSocialManager(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_panel, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Observable<Badge> badgesUpdates;

        if (null != badgeId) {
            badgesUpdates = mReactiveDataFacade.getBadgesUpdates(badgeId);
        } else {
            // combineLatest emits only after every source has emitted, so a single null badge lets
            // it emit as soon as the profile arrives.
            badgesUpdates = Observable.just(null);
        }

        if (isForBadge) {
            // Email sits at index 0 and is hidden for badges; the loop below also starts at 1 in
            // that case.
            mSocialSwitches.get(0).setVisibility(View.GONE);
        }

        setProgress(true);

        // Emits a new pair whenever either source emits, always using the latest value of the
        // other; pairs with a null profile are filtered out, so the spinner stays until a real
        // profile arrives.
        unsubscrubeOnDestroyView(Observable.combineLatest(mReactiveDataFacade.getProfileUpdates(), badgesUpdates,
                new Func2<Profile, Badge, Pair<Profile, Badge>>() {
                    @Override
                    public Pair<Profile, Badge> call(Profile profile, Badge badge) {
                        return Pair.create(profile, badge);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(profileBadgePair -> profileBadgePair.first != null)
                .subscribe(profileBadgePair -> {
                    setProgress(false);

                    Profile profile = profileBadgePair.first;
                    Badge badge = profileBadgePair.second;

                    final Map<String, String> social = profile.social;
                    //Trick - get nickname from json in settings for every network
                    final Map<String, String> profileSettings = profile.settings;

                    // the email switch (index 0) is skipped for badges
                    for (int i = isForBadge ? 1 : 0; i < mSocialSwitches.size(); i++) {
                        SocialNetwork sn = SocialNetwork.values()[i];
                        SocialSwitch socialSwitch = mSocialSwitches.get(i);
                        String key = sn.name();
                        String snId = social.get(key);
                        // Cleared first so the setActive calls below do not fire a listener from
                        // an earlier pass and write into mapSwitchState.
                        socialSwitch.setSwitchListener(null);

                        // Connected networks stay active outside badge mode; in badge mode the
                        // value below replaces it.
                        boolean active = true;

                        if (!TextUtils.isEmpty(snId)) {
                            // For brivivel the stored id itself is shown; other networks keep
                            // their nickname in a JSON string under settings, keyed like
                            // "twitter_metadata".
                            if (key.equals(SocialNetwork.brivivel.name())) {
                                socialSwitch.setAccountName(snId);
                            } else {
                                try {
                                    Map<String, String> snSettings = mMapper.readValue(
                                            profileSettings.get(key + "_metadata"),
                                            mMapper.getTypeFactory()
                                                    .constructMapType(HashMap.class, String.class, String.class));
                                    String nickname = snSettings.get("nickname");
                                    socialSwitch.setAccountName(nickname);
                                } catch (Exception e) {
                                    // A missing or unreadable metadata string is only logged, so
                                    // no account name is set and the switch is still configured.
                                    Timber.e(e, "Error while parsing social values");
                                }
                                if (isForBadge) {
                                    Boolean saved = mapSwitchState.get(key);
                                    if (saved == null) {
                                        saved = true;
                                    }
                                    // The badge's disable flag, inverted, gives the state, and the
                                    // saved choice (true if none) goes to Utils.nullSafe as the
                                    // fallback; for example, disable_twitter=true makes the switch
                                    // inactive.
                                    active = Utils.nullSafe(() -> !badge.settings.get(DISABLE + key),
                                            saved);
                                    socialSwitch.setActive(active);
                                    // Added after setActive, so only user toggles are recorded.
                                    socialSwitch.setSwitchListener((compoundButton, checked) -> {
                                        mapSwitchState.put(key, checked);
                                    });
                                }
                            }
                            // The switch is visible only in badge mode; otherwise the row just
                            // shows connection state.
                            socialSwitch.showSwitch(isForBadge);
                            socialSwitch.setActive(active);

                        } else {
                            // A network with no id is shown hidden and inactive, and a click on it
                            // starts a connect.
                            socialSwitch.showSwitch(false);
                            socialSwitch.setActive(false);
                        }
                        // snId is captured for this network: empty means connect, otherwise
                        // disconnect.
                        socialSwitch.setConnectOnClickListener(view1 -> socialButtonAction(sn, snId));
                    }


                }));
    }

    private void setProgress(boolean isProgressState) {

        // INVISIBLE keeps the buttons' space in the layout while the progress bar shows.
        mButtonsLayout.setVisibility(isProgressState ? View.INVISIBLE : View.VISIBLE);
        mProgressBar.setVisibility(isProgressState ? View.VISIBLE : View.GONE);
    }

    private void socialButtonAction(SocialNetwork sn, String id) {
        setProgress(true);

        // Stays "ok" in the email branch, so that branch still reloads the profile and shows the
        // toast.
        Observable<String> actionObservable = Observable.just("ok");

        // The disconnect branch checks this for null before logging out.
        final com.androidsocialnetworks.lib.SocialNetwork socialNetwork = Utils.getSocialNetworkByBrivivelSn(mSocialNetworkManager, sn);

        if (TextUtils.isEmpty(id)) {
            if (sn != SocialNetwork.brivivel) {
                Observable<SocialPerson> observable;

                // If the network is already connected, the login step is skipped and the person is
                // requested directly.
                if (socialNetwork.isConnected()) {
                    observable = SocialManagerUtils.requestPersonObservable(socialNetwork);
                } else {
                    observable = SocialManagerUtils.loginObservable(socialNetwork)
                            .flatMap(p -> SocialManagerUtils.requestPersonObservable(socialNetwork));
                }
                // The person's details are sent to the profile as a new connection.
                actionObservable = observable.flatMap(person -> Utils.profileConnectAndFill(person, socialNetwork, mSocialProvider, mMapper));

            } else {
                //email socials are created from signup form on 2nd step
                SignupStep2Fragment step2Fragment = SignupStep2Fragment.newInstance(true);
                // Email accounts are added through signup step 2 instead of a network login.
                getBaseActivity().switchContent(step2Fragment);
            }
        } else {
            // Disconnects on the server first, and logs out of the local network session only once
            // the server replies.
            actionObservable = mSocialProvider.profileDisconnect(sn, id)
                    .doOnNext(profileUpdateStatus -> {
                        if (socialNetwork != null) {
                            socialNetwork.logout();
                        }
                    });
        }

        // Every action ends by reloading the profile; finallyDo hides the spinner whether the
        // chain succeeds or fails.
        unsubscrubeOnDestroyView(actionObservable
                .flatMap(status -> mReactiveDataFacade.updateProfile())
                .observeOn(AndroidSchedulers.mainThread())
                .finallyDo(() -> setProgress(false))
                .subscribe(profile ->
                        Toast.makeText(getActivity(), "Profile updated", Toast.LENGTH_SHORT).show(), ex ->
                        Utils.showAlert(getActivity(), "Can not login")));
    }

    public Observable<Boolean> save(String badgeId) {
        // Sends one request per toggled network; for example, {twitter: false} sends
        // disable_twitter=true. mergeDelayError lets every request run before any error is passed
        // on, count waits until all have finished, and any error becomes false. An empty map emits
        // true without any request.
        return Observable.mergeDelayError(Observable.from(mapSwitchState.keySet())
                .map(key -> {
                    Boolean enabled = mapSwitchState.get(key);
                    return mSocialProvider.badgeSettings(badgeId, DISABLE + key, !enabled);
                }))
                .count()
                .map(integer -> true)
                .onErrorReturn(throwable -> {
                    Timber.e(throwable, "badge settings save failed");
                    return false;
                });
    }

    public static SocialPanelFragment newInstance(boolean isForBadge, String badgeId) {
        // The arguments set here are read back in onCreate, which expects them to be present.
        SocialPanelFragment fragment = new SocialPanelFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BADGE_ID, badgeId);
        bundle.putBoolean(IS_FOR_BADGE, isForBadge);
        fragment.setArguments(bundle);
        return fragment;
    }
}
