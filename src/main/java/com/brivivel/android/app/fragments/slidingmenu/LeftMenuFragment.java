/*
 * Builds the sliding left-hand navigation menu and routes taps on it to content fragments. When
 * the view is created, a MergeAdapter is assembled from a title header, an optional search row,
 * the feature list and, outside event mode, a section of checked-in events. The feature list is
 * kept current by combining the application config with a flag that says whether any hidden,
 * unattended event exists. Profile updates drive a small UI-state switch that chooses between the
 * create-account panel, the app settings entry and the event profile block. Every subscription is
 * passed to unsubscrubeOnDestroyView or unsubscrubeOnDestroy.
 */
package com.brivivel.android.app.fragments.slidingmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.adapters.FeaturesAdapter;
import com.brivivel.android.app.adapters.MenuEventAdapter;
import com.brivivel.android.app.annotations.AppId;
import com.brivivel.android.app.fragments.AttendeeActivityFragment;
import com.brivivel.android.app.fragments.AttendeeFragment;
import com.brivivel.android.app.fragments.BadgesListFragment;
import com.brivivel.android.app.fragments.EventCodeFragment;
import com.brivivel.android.app.fragments.EventsListFragment;
import com.brivivel.android.app.fragments.PeopleFragment;
import com.brivivel.android.app.fragments.PoweredByBrivivelFragment;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.WebViewFeatureFragment;
import com.brivivel.android.app.fragments.base.AbstractFeatureFragment;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.fragments.guide.AboutListFragment;
import com.brivivel.android.app.fragments.guide.ExhibitorsFragment;
import com.brivivel.android.app.fragments.guide.MapFragment;
import com.brivivel.android.app.fragments.guide.PagerFragment;
import com.brivivel.android.app.fragments.guide.SchedulePagerFragment;
import com.brivivel.android.app.fragments.guide.SpeakersFragment;
import com.brivivel.android.app.fragments.guide.SponsorsFragment;
import com.brivivel.android.app.fragments.settings.AppSettingsFragment;
import com.brivivel.android.app.fragments.settings.EventBadgeSettings;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.config.AppConfigDetails;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.config.ConfigDetails;
import com.brivivel.android.app.model.events.Event;
import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.fake.AttendeeFeature;
import com.brivivel.android.app.model.features.fake.BadgesFeature;
import com.brivivel.android.app.model.features.fake.EventCodeFeature;
import com.brivivel.android.app.model.features.fake.EventFeature;
import com.brivivel.android.app.model.features.fake.PeopleFeature;
import com.brivivel.android.app.model.features.fake.TimeLineFeature;
import com.brivivel.android.app.model.features.guide.MapFeature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.WebViewFeature;
import com.brivivel.android.app.model.features.guide.list.AboutFeature;
import com.brivivel.android.app.model.features.guide.list.ExhibitorsFeature;
import com.brivivel.android.app.model.features.guide.list.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.list.SponsorsFeature;
import com.brivivel.android.app.model.features.guide.page.ExhibitMapFeature;
import com.brivivel.android.app.model.features.guide.page.NewsFeature;
import com.brivivel.android.app.model.features.guide.page.TwitterFeature;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.transformation.RoundedTransformation;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.AppMetadataHelper;
import com.brivivel.android.app.utils.DataUtils;
import com.brivivel.android.app.utils.FlowUtils;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;
import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class LeftMenuFragment extends BaseAppFragment implements Injectable {

    /**
     * Reports opened features and event check-outs, and is also handed to the static
     * getFeatureFragment.
     */
    @Inject
    KeenHelper mKeenHelper;

    @Inject
    AppMetadataHelper mAppMetadataHelper;

    /**
     * Visible only in the two event UI states; tapping it opens the attendee activity screen for
     * the current attendee.
     */
    @InjectView(R.id.profile_container)
    protected View mProfileContainer;

    @InjectView(R.id.menu_list_view)
    protected ListView mMenuListView;

    @InjectView(R.id.badge_name_text_view)
    protected TextView mBadgeNameTextView;

    @InjectView(R.id.badge_company_text_view)
    protected TextView mBadgeCompanyTextView;

    /**
     * Visible only in NOT_LOGINED; its click starts the login or profile-completion flow.
     */
    @InjectView(R.id.create_account_panel)
    protected View mCreateAccountLayout;

    /**
     * Shown by switchUIState only in APP state, and hidden in event mode when the config is an
     * AppConfigDetails; its click opens app settings or finishes the activity depending on
     * mUIState.
     */
    @InjectView(R.id.account_settings_container)
    protected View mAccountSettingsContainer;

    @InjectView(R.id.powered_by_brivivel_container)
    View poweredByBrivivelContainer;

    /**
     * Shown only in EVENT_MULTI; tapping it finishes the hosting activity.
     */
    @InjectView(R.id.back_to_events_list_container)
    View backToEventsView;

    /**
     * Hidden for single-event apps once the first config value arrives, visible otherwise.
     */
    @InjectView(R.id.login_label)
    View loginLabel;

    /**
     * Its click listener is replaced on every attendee emission: badge settings for a known
     * attendee, the login flow when the attendee is null.
     */
    @InjectView(R.id.profile_settings_image_view)
    View profileSettingsButton;

    @Inject
    protected HoustonProvider mHoustonProvider;

    @Inject
    FlowUtils mFlowUtils;

    @Inject
    ReactiveDataFacade mReactiveDataFacade;

    @Inject
    SocialProvider mSocialProvider;

    /**
     * Sent with the event id to the MainActivity started when an event row is tapped.
     */
    @AppId
    @Inject
    protected String mAppId;

    /**
     * Filled by Picasso from the attendee's badge icon, with a rounded transformation.
     */
    @InjectView(R.id.avatar_image_view)
    ImageView mAvatarImageView;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_left_menu;
    }

    /**
     * Inflates a section header row showing the given text; the top-padded layout is used for
     * every header except the event-mode title. It is inflated with a null parent, so the row gets
     * no layout params from the list.
     */
    private View getHeader(String text, boolean addPadding) {
        View header;
        if (addPadding) {
            header = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_item_feature_header_with_top_padding, null);
        } else {
            header = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_item_feature_header, null);
        }
        ((TextView) header.findViewById(R.id.text)).setText(text);
        return header;
    }

    /**
     * Shorthand that always uses the top-padded header layout.
     */
    private View getHeader(String text) {
        return getHeader(text, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A boolean resource decides whether the powered-by footer appears.
        if (getResources().getBoolean(R.bool.builder_show_powered_by)) {
            poweredByBrivivelContainer.setVisibility(View.VISIBLE);
        } else {
            poweredByBrivivelContainer.setVisibility(View.GONE);
        }
        // Row order in the merged list follows the order of the addView and addAdapter calls in
        // the config subscription below: title, optional search row, features, then the optional
        // events header and events.
        MergeAdapter mergeAdapter = new MergeAdapter();

        final FeaturesAdapter featuresAdapter = new FeaturesAdapter(getActivity());

        // Feature items arrive asynchronously, so the adapter is added to the merge adapter while
        // still empty and filled later by setItems.
        setupFeatures(featuresAdapter);

        Observable<AppStageConfig> appApplicationConfig = mHoustonProvider.getApplicationConfig();

        // Asks the facade to refresh the profile before the profile update stream is subscribed.
        mReactiveDataFacade.updateProfile();

        // Each non-null profile is mapped to a state using the first config value: a single config
        // gives EVENT_SINGLE, an application stage type gives APP, anything else gives
        // EVENT_MULTI. For example, a non-single config whose type is application yields APP. Null
        // profiles are dropped, so they never move the state back to NOT_LOGINED.
        Observable<UIState> uiStateObservable = mReactiveDataFacade.getProfileUpdates()
                .filter(profile -> profile != null)
                .flatMap(profile -> appApplicationConfig.first()
                        .map(config -> config.data.isSingle() ? UIState.EVENT_SINGLE
                                : config.data.getType() == ConfigDetails.AppStageType.application
                                ? UIState.APP : UIState.EVENT_MULTI));
        // NOT_LOGINED is emitted first so the panels have a defined state before any profile
        // arrives; concat then continues with the profile-driven states. The states are applied on
        // the main thread because switchUIState changes view visibility.
        unsubscrubeOnDestroyView(Observable.concat(Observable.just(UIState.NOT_LOGINED), uiStateObservable)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::switchUIState));

        // Only the first config value builds the menu structure, so later config changes update
        // the feature items but not the headers, the search row or the events section.
        unsubscrubeOnDestroyView(mHoustonProvider.getApplicationConfig().first().subscribe(config -> {
            // Stored for onItemClick, which needs to know whether a search row sits before the
            // features.
            isEventOrSingleEvent = config.data.isEventOrSingleEvent();

            if (mAppMetadataHelper.isSingle()) {
                loginLabel.setVisibility(View.GONE);
            } else {
                loginLabel.setVisibility(View.VISIBLE);
            }

            String mainMenuTitle;
            if (isEventOrSingleEvent) {
                mainMenuTitle = "EVENT MENU";
            } else {
                mainMenuTitle = "MAIN MENU";
            }

            // Added as not enabled, so the header row cannot be selected or clicked; the padding
            // flag is the inverse of event mode.
            mergeAdapter.addView(getHeader(mainMenuTitle, !config.data.isEventOrSingleEvent()), false);

            // The search row is added with the one-argument addView, so it stays enabled, but it
            // opens SearchFragment through its own click listener rather than through onItemClick.
            if (config.data.isEventOrSingleEvent()) {
                View search = LayoutInflater.from(getActivity())
                        .inflate(R.layout.left_menu_search_button, mMenuListView, false);
                mergeAdapter.addView(search);
                search.setOnClickListener(v ->
                        getBaseActivity().switchContent(new SearchFragment(), Source.LEFT_MENU, false, true));
            }

            mergeAdapter.addAdapter(featuresAdapter);

            // Outside event mode the menu ends with a YOUR EVENTS section listing events the user
            // is checked into, each with a check-out action.
            if (!config.data.isEventOrSingleEvent()) {
                final View eventsHeader = getHeader("YOUR EVENTS");

                mergeAdapter.addView(eventsHeader, false);
                // The lambda receives an event tuple, whose first is the Event and second supplies
                // the displayed name, and asks for confirmation before checking out.
                MenuEventAdapter menuEventAdapter = new MenuEventAdapter(getActivity(),
                        eventCardTuple -> {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(String.format("Are you sure you want to check-out of %s?", eventCardTuple.second.name));
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On success the check-out is reported and the event tuple
                                    // list is refreshed, which feeds the filter below again;
                                    // failures are only logged.
                                    unsubscrubeOnDestroy(mSocialProvider.checkout(eventCardTuple.first.id)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(checkoutStatus -> {
                                                mKeenHelper.reportCheckout(eventCardTuple.first.id);
                                                mReactiveDataFacade.updateEventTuplesList();
                                            }, e -> {
                                                Timber.e(e, "failed to checkout event %s", eventCardTuple.first.id);
                                            }));

                                }
                            });

                            builder.create().show();
                        });
                mergeAdapter.addAdapter(menuEventAdapter);
                // Filtering runs on the io scheduler and keeps only tuples whose attendee is
                // non-null and checked in. For example, three tuples with one checked-in attendee
                // produce a one-item list.
                unsubscrubeOnDestroyView(mReactiveDataFacade.getEventTuplesListUpdates()
                        .observeOn(Schedulers.io())
                        .flatMap(list -> rx.Observable.from(list)
                                .filter(e -> e.first.attendee != null && e.first.attendee.checkedIn)
                                .toList())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(list -> {
                            // With an empty list the header is both hidden and made inactive in
                            // the merge adapter, so it neither shows nor occupies a position.
                            eventsHeader.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
                            mergeAdapter.setActive(eventsHeader, list.size() > 0);
                            menuEventAdapter.swap(list);
                        }));
            } else {
                // Hides the account settings row for AppConfigDetails configs; switchUIState sets
                // it visible again whenever the state changes to APP.
                if (config.data instanceof AppConfigDetails) {
                    mAccountSettingsContainer.setVisibility(View.GONE);
                }
                // Each attendee emission refreshes the badge block and the settings button; a
                // stream error is shown as an alert.
                unsubscrubeOnDestroyView(mReactiveDataFacade.getMyAttendeeUpdates()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(attendee -> {
                            if (attendee != null) {
                                mBadgeNameTextView.setText(attendee.badge.attrs.name);
                                // The company line collapses when the company is null or empty.
                                if (!TextUtils.isEmpty(attendee.badge.attrs.company)) {
                                    mBadgeCompanyTextView.setText(attendee.badge.attrs.company);
                                    mBadgeCompanyTextView.setVisibility(View.VISIBLE);
                                } else {
                                    mBadgeCompanyTextView.setVisibility(View.GONE);
                                }
                                String iconUrl = attendee.badge.attrs.icon;
                                // Picasso rejects an empty path but accepts null and then shows
                                // the placeholder, so an empty URL is turned into null.
                                if ("".equals(iconUrl)) {
                                    iconUrl = null;
                                }
                                // The avatar is fitted to the view and rounded using the round
                                // radius and border dimensions, falling back to the default avatar
                                // drawable.
                                Picasso.with(getActivity()).load(iconUrl).error(R.drawable.left_menu_profile_avatar)
                                        .placeholder(R.drawable.left_menu_profile_avatar).fit()
                                        .error(R.drawable.left_menu_profile_avatar)
                                        .placeholder(R.drawable.left_menu_profile_avatar)
                                        .transform(new RoundedTransformation(
                                                getResources().getDimensionPixelSize(R.dimen.round_radius),
                                                getResources().getDimensionPixelSize(R.dimen.event_icon_border)))
                                        .into(mAvatarImageView);
                                // The listener captures this emission's attendee, so it always
                                // opens badge settings for the most recently emitted badge id.
                                profileSettingsButton.setOnClickListener(v ->
                                        getBaseActivity().switchContent(EventBadgeSettings.newInstance(attendee.badge.id),
                                                Source.LEFT_MENU, false, true));
                            } else {
                                // Without an attendee the button starts the login or
                                // profile-completion flow instead.
                                profileSettingsButton.setOnClickListener(v ->
                                        unsubscrubeOnDestroyView(mFlowUtils.loginOrCompleteProfileFragment()
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(fragment -> getBaseActivity().switchContent(fragment))));
                            }
                        }, ex -> Utils.showAlert(getActivity(), ex.getLocalizedMessage())));
            }

            // Single choice mode allows one checked row at a time in the menu list.
            mMenuListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // Set only after all sections are added, since the merge adapter's piece order decides
            // which row sits at each position.
            mMenuListView.setAdapter(mergeAdapter);
        }));
    }

    /**
     * Which account-related panels the menu shows; NOT_LOGINED is the starting value until a
     * non-null profile arrives.
     */
    enum UIState {
        NOT_LOGINED,
        APP,
        EVENT_MULTI,
        EVENT_SINGLE
    }

    /**
     * Keeps the features adapter in step with every config emission and the event-code flag.
     * Configured items are sorted by priority, then synthetic entries are put in front: event mode
     * places TimeLine and Attendee at positions 0 and 1; otherwise Event goes first, followed by
     * EventCode when the flag is true. For example, configured features A and B in non-event mode
     * with the flag true give Event, EventCode, A, B.
     */
    private void setupFeatures(FeaturesAdapter featuresAdapter) {
        Observable<Boolean> eventCodeFeaturObs;
        // Single-event apps never show the event code entry.
        if (mAppMetadataHelper.isSingle()) {
            eventCodeFeaturObs = Observable.just(false);
        } else {
            // show the event code feature when there is a hidden event the user hasn't attended
            eventCodeFeaturObs = Observable.concat(
                    Observable.just(false),
                    mReactiveDataFacade.getEventTuplesListUpdates()
                            .flatMap(eventCardTuples -> Observable.from(eventCardTuples)
                                    .filter(eventCardTuple -> Utils.nullSafe(
                                            () -> eventCardTuple.second.visibility.equals("hidden"), false)
                                            && !eventCardTuple.first.attended)
                                    .isEmpty()
                                    .map(aBoolean -> !aBoolean)));
        }

        // combineLatest needs a value from both sources; the leading false in the concat lets the
        // list appear as soon as a config exists and update once the hidden-event check completes.
        // The isEmpty result is negated, so the flag is true when at least one hidden, unattended
        // event exists.
        Observable<List<Feature>> featuresListObservable = Observable.combineLatest(
                mHoustonProvider.getApplicationConfig(), eventCodeFeaturObs, Pair::new)
                .observeOn(AndroidSchedulers.mainThread())
                .map(p -> {
                    boolean isEventOrSingleEvent = p.first.data.isEventOrSingleEvent();
                    boolean showEventCodeFeature = p.second;
                    List<Feature> features;
                    // Copies the config list so sorting and inserting leave the config's own list
                    // untouched; a null list yields only the synthetic entries.
                    if (p.first.data.features != null) {
                        features = new ArrayList<>(p.first.data.features);
                    } else {
                        features = new ArrayList<>();
                    }
                    Collections.sort(features, new DataUtils.PriorityComparator());

                    //add timeline and attendee features
                    if (isEventOrSingleEvent) {
                        //to first pos
                        features.add(0, new TimeLineFeature());
                        // Index 1 puts Attendee right after TimeLine, ahead of every configured
                        // feature.
                        features.add(1, new AttendeeFeature());
                    } else {
                        if (showEventCodeFeature) {
                            features.add(0, new EventCodeFeature());
                        }
                        // Inserted last at index 0, so Event ends up first and any EventCode entry
                        // second.
                        features.add(0, new EventFeature());
                    }

                    return features;
                });

        // setItems receives each new list on the main thread because of the observeOn above.
        unsubscrubeOnDestroyView(featuresListObservable
                .subscribe(featuresAdapter::setItems));
    }

    /**
     * Dispatches by item type: Feature rows open a fragment through getFeatureFragment and mark
     * the selected row, while event rows start a new MainActivity for that event. Headers and the
     * search row match neither type and are ignored here. Any exception while building or
     * switching to the fragment is shown as an alert instead of crashing.
     */
    @OnItemClick(R.id.menu_list_view)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItem(position) instanceof Feature) {
            Feature feature = (Feature) parent.getAdapter().getItem(position);
            try {
                BaseFragment fragment = getFeatureFragment(mKeenHelper, feature, getBaseActivity());

                getBaseActivity().switchContent(fragment, Source.LEFT_MENU, true, false);

                // getAdapter(position) returns the piece that owns the position. In event mode,
                // merged position 2 maps to feature index 2 - 1 - 1 = 0.
                FeaturesAdapter adapter = (FeaturesAdapter) ((MergeAdapter) parent.getAdapter()).getAdapter(position);
                // skip the menu header and, in event mode, the search button
                adapter.setSelectedIndex(position - /*menu header*/1 - (isEventOrSingleEvent ? 1 : 0));
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showAlert(getActivity(), "" + e.getLocalizedMessage());
            }
        } else if (parent.getAdapter().getItem(position) instanceof ReactiveDataFacade.EventCardTuple) {
            Event event = ((ReactiveDataFacade.EventCardTuple) parent.getAdapter().getItem(position)).first;

            // Opens the event in a separate MainActivity instead of swapping this activity's
            // content.
            Intent intent = new Intent(getActivity(), MainActivity.class);
            BaseAppActivity.putArgs(intent, mAppId, event.id);
            startActivity(intent);
        }
    }

    /**
     * Maps a feature to the fragment that shows it by testing concrete types in order; the first
     * instanceof match wins, so reordering branches can change the result for a feature matching
     * more than one type. Features with a non-empty type are reported before mapping, so the
     * report happens even if mapping then throws. A WebViewFeature without webview data, or any
     * unmatched type, raises IllegalStateException, which onItemClick shows as an alert.
     */
    public static BaseFragment getFeatureFragment(KeenHelper keenHelper, Feature feature, BaseAppActivity activity) {
        BaseFragment fragment;


        if (!TextUtils.isEmpty(feature.type)) {
            keenHelper.reportFeature(feature);
        }

        // Exhibit map and news features both use PagerFragment with the extra true flag, while
        // Twitter uses the one-argument form.
        if (feature instanceof ExhibitMapFeature) {
            fragment = PagerFragment.newInstance(feature, true);
        } else if (feature instanceof MapFeature) {
            fragment = MapFragment.newInstance(feature.id, feature.name);
        } else if (feature instanceof ExhibitorsFeature) {
            fragment = AbstractFeatureFragment.create(feature, ExhibitorsFragment.class, activity);
        } else if (feature instanceof NewsFeature) {
            fragment = PagerFragment.newInstance(feature, true);
        } else if (feature instanceof ScheduleFeature) {
            fragment = SchedulePagerFragment.newInstance(feature);
        } else if (feature instanceof SpeakersFeature) {
            fragment = AbstractFeatureFragment.create(feature, SpeakersFragment.class, activity);
        } else if (feature instanceof TwitterFeature) {
            fragment = PagerFragment.newInstance(feature);
        } else if (feature instanceof TimeLineFeature) {
            fragment = new TimeLineFragment();
        } else if (feature instanceof PeopleFeature) {
            fragment = PeopleFragment.newInstance();
        } else if (feature instanceof SponsorsFeature) {
            fragment = AbstractFeatureFragment.create(feature, SponsorsFragment.class, activity);
        } else if (feature instanceof AboutFeature) {
            fragment = AbstractFeatureFragment.create(feature, AboutListFragment.class, activity);
        } else if (feature instanceof EventFeature) {
            fragment = EventsListFragment.newInstance();
        } else if (feature instanceof BadgesFeature) {
            fragment = BadgesListFragment.newInsance();
        } else if (feature instanceof AttendeeFeature) {
            fragment = new AttendeeFragment();
        } else if (feature instanceof WebViewFeature) {
            WebViewFeature webViewFeature = (WebViewFeature) feature;
            // The webview object supplies the URL, so a feature without it cannot be shown.
            if (webViewFeature.webview == null) {
                throw new IllegalStateException("WebView is empty!");
            }
            fragment = WebViewFeatureFragment.newInstance(feature.name, webViewFeature.webview.url);
        } else if (feature instanceof EventCodeFeature) {
            fragment = EventCodeFragment.newInstance();
        } else {
            throw new IllegalStateException("Can't find Fragment for this feature: " + feature);
        }

        return fragment;
    }

    /**
     * Create-account panel click: resolves the login or profile-completion fragment asynchronously
     * and opens it on the main thread.
     */
    @OnClick(R.id.create_account_panel)
    protected void onProfileClicked() {
        unsubscrubeOnDestroyView(mFlowUtils.loginOrCompleteProfileFragment()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fragment ->
                        getBaseActivity().switchContent(fragment, Source.LEFT_MENU, false, true))
        );
    }

    /**
     * Written by the first config callback in onViewCreated; it stays false until then, so a tap
     * before the config arrives computes the selection as non-event mode.
     */
    private boolean isEventOrSingleEvent = false;

    @OnClick(R.id.powered_by_brivivel_container)
    public void onPoweredByBrivivelClick() {
        getBaseActivity().switchContent(PoweredByBrivivelFragment.newInstance(), Source.LEFT_MENU, true, false);
    }

    /**
     * Only APP state opens app settings; any other state finishes the hosting activity.
     */
    @OnClick(R.id.account_settings_container)
    public void onAccoutSettingsClick() {
        if (mUIState == UIState.APP) {
            getBaseActivity().switchContent(AppSettingsFragment.newInstance(), Source.LEFT_MENU, true, false);
        } else {
            getBaseActivity().finish();
        }
    }

    @OnClick(R.id.back_to_events_list_container)
    public void onBackToEventsListClick() {
        getBaseActivity().finish();
    }

    /**
     * Takes only the current attendee value; if it is null the filter drops it and nothing opens.
     */
    @OnClick(R.id.profile_container)
    public void onProfileClick() {
        unsubscrubeOnDestroyView(mReactiveDataFacade.getMyAttendeeUpdates()
                .first()
                .filter(attendee -> attendee != null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attendee -> {
                    BaseFragment attendeeActivityFragment = AttendeeActivityFragment.newInstance(attendee.id);
                    getBaseActivity().switchContent(attendeeActivityFragment, Source.LEFT_MENU, false, true);
                }, ex -> {
                    Utils.showAlert(getActivity(), ex.getMessage());
                }));

    }

    /**
     * Last state applied by switchUIState, read by the account settings click handler.
     */
    private UIState mUIState = UIState.NOT_LOGINED;

    /**
     * Each case sets all four account panels, so no visibility carries over from the previous
     * state. APP shows only account settings; EVENT_MULTI and EVENT_SINGLE both show the profile
     * and differ only in the back-to-events row.
     */
    private void switchUIState(UIState state) {
        mUIState = state;
        switch (state) {
            case NOT_LOGINED:
                mCreateAccountLayout.setVisibility(View.VISIBLE);
                mAccountSettingsContainer.setVisibility(View.GONE);
                mProfileContainer.setVisibility(View.GONE);
                backToEventsView.setVisibility(View.GONE);

                break;
            case APP:
                mCreateAccountLayout.setVisibility(View.GONE);
                mAccountSettingsContainer.setVisibility(View.VISIBLE);
                mProfileContainer.setVisibility(View.GONE);
                backToEventsView.setVisibility(View.GONE);
                break;
            case EVENT_MULTI:
                mProfileContainer.setVisibility(View.VISIBLE);
                backToEventsView.setVisibility(View.VISIBLE);
                mCreateAccountLayout.setVisibility(View.GONE);
                mAccountSettingsContainer.setVisibility(View.GONE);
                break;
            case EVENT_SINGLE:
                backToEventsView.setVisibility(View.GONE);
                mProfileContainer.setVisibility(View.VISIBLE);
                mCreateAccountLayout.setVisibility(View.GONE);
                mAccountSettingsContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
