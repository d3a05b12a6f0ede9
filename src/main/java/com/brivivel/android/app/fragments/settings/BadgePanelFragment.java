/*
 * Edits an existing badge or creates a new one: it fills the name, company, position and objective
 * fields from the fetched badge or from passed profile data, lets the user tap the avatar to pick
 * and square-crop an image, shows the local crop at once while it uploads, and on save creates or
 * updates the badge with the latest image URL. The cached mBadgeObservable lets the form fill, the
 * initial image URL and save share one fetch. Two BehaviorSubjects of URL streams drive the avatar
 * through switchOnNext, and save reads its URL from the latest stream in imageObservables.
 * onCreate must run before onViewCreated or save, since it builds these streams.
 */
package com.brivivel.android.app.fragments.settings;

import amazon.AmazonS3Tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.InjectView;

import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.ImagePickFragment;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.exceptions.ExplainedException;
import com.brivivel.android.app.model.profile.Attributes;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.transformation.RoundedTransformation;
import com.brivivel.android.app.utils.Injectable;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.FlattenOperator;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import rx.Observable;
import rx.android.observables.ViewObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.util.async.Async;

import timber.log.Timber;

public class BadgePanelFragment extends BaseAppFragment
        implements Injectable, ImagePickFragment.ImagePickerReceiver {

    /**
     * Argument key for the badge to edit; a missing value marks the fragment as creating a new
     * badge.
     */
    protected static final String BADGE_ID = "badgeId";
    public static final String DATA = "data";
    private static final String IMAGE_PICKER_TAG = "IMAGE_PICKER_TAG";

    @InjectView(R.id.avatar_image_view) ImageView mAvatarImageView;
    @InjectView(R.id.name_edit_text) protected EditText mNameEditText;
    @InjectView(R.id.company_edit_text) protected EditText mCompanyEditText;
    @InjectView(R.id.position_edit_text) protected EditText mPositionEditText;
    @InjectView(R.id.objective_edit_text) protected EditText mObjectiveEditText;
    @Inject HoustonProvider mHoustonProvider;
    @Inject ReactiveDataFacade mReactiveDataFacade;
    @Inject SocialProvider mSocialProvider;
    private Observable<Badge> mBadgeObservable;
    private boolean mIsNewBadge;
    private boolean mIsSingle;
    private SocialNetworkManager mSocialNetworkManager;
    /**
     * Holds streams of image URLs rather than URLs, so a pending upload can be queued as the
     * current image; the latest inner stream is what save uses.
     */
    private BehaviorSubject<Observable<String>> imageObservables;
    /**
     * Carries local preview URIs for display only; save never reads this subject.
     */
    private BehaviorSubject<Observable<String>> previewImageObservables = BehaviorSubject.create();

    public static BadgePanelFragment newInstance(String badgeId) {
        BadgePanelFragment badgePanelFragment = new BadgePanelFragment();
        Bundle b = new Bundle();
        b.putString(BADGE_ID, badgeId);
        badgePanelFragment.setArguments(b);
        return badgePanelFragment;
    }

    /**
     * Sets no BADGE_ID, so the fragment treats the badge as new and prefills from this bundle.
     */
    public static BadgePanelFragment newInstance(ProfileDataBundle bundle) {
        BadgePanelFragment badgePanelFragment = new BadgePanelFragment();
        Bundle b = new Bundle();
        b.putParcelable(BadgePanelFragment.DATA, bundle);
        badgePanelFragment.setArguments(b);
        return badgePanelFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the image picker can use the social networks when the avatar is tapped.
        mSocialNetworkManager = SocialManagerUtils.initializeSocialManager(this);

        // The child picker is added only on first creation; after a restore the fragment manager
        // brings back the one already tagged, and adding again would create a second.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(new ImagePickFragment(), IMAGE_PICKER_TAG)
                    .commit();
        }

        String badgeId = getArguments().getString(BADGE_ID);
        mIsNewBadge = (badgeId == null);
        // Neither factory sets this flag, so it is false unless the caller adds it to the
        // arguments.
        mIsSingle = getArguments().getBoolean(EventBadgeSettings.IS_SINGLE);

        // For an existing badge it refreshes my badges, takes the first list, flattens it and
        // keeps the badge with the matching id; a new badge yields a single null. first() fails if
        // no badge matches, and cache() makes every subscriber share the one result.
        mBadgeObservable = mHoustonProvider.getApplicationConfig()
                .flatMap(config -> !mIsNewBadge
                        ? mReactiveDataFacade.updateMyBadges()
                            .first()
                            .lift(new FlattenOperator<>())
                            .filter((Badge badge) -> badge.id.equals(badgeId))
                        : Observable.just(null))
                .first()
                .cache()
                .observeOn(AndroidSchedulers.mainThread());

        Observable<String> initialImageUrl = mBadgeObservable
                .map(b -> {
                    String iconUrl;
                    // A new badge always arrives here as null, so in practice the fetched icon is
                    // used exactly when editing, and the DATA bundle's icon otherwise.
                    if ((b != null && !mIsSingle) || !mIsNewBadge) {
                        iconUrl = b.attrs.icon;
                    } else {
                        ProfileDataBundle d = getArguments().getParcelable(DATA);
                        iconUrl = (d != null) ? d.iconUrl : null;
                    }
                    return iconUrl;
                })
                .filter(url -> !TextUtils.isEmpty(url))
                .singleOrDefault(null);

        // Seeding with the initial URL lets save work when the user never picks a new image.
        imageObservables = BehaviorSubject.create(initialImageUrl);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unsubscrubeOnDestroyView(mBadgeObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Badge b) -> {
                    // Same choice as for the initial icon: fetched badge when editing, DATA bundle
                    // otherwise.
                    if ((b != null && !mIsSingle) || !mIsNewBadge) {
                        // load existing badge to fill edit texts
                        Attributes attrs = b.attrs;
                        mNameEditText.setText(attrs.name);
                        mCompanyEditText.setText(attrs.company);
                        mPositionEditText.setText(attrs.position);
                        mObjectiveEditText.setText(attrs.objective);
                    } else {
                        ProfileDataBundle d = getArguments().getParcelable(DATA);
                        if (d != null) {
                            mNameEditText.setText(d.name);
                            mPositionEditText.setText(d.position);
                            mCompanyEditText.setText(d.company);
                            // Pushes the bundle's icon as the current image stream; it matches
                            // what the initial stream already produced from DATA.
                            imageObservables.onNext(Observable.just(d.iconUrl));
                        }
                    }

                }, ex -> {
                    Utils.userError(getActivity(), ex, "Can not load badge now", "badge fetching error");
                    closeFragment();
                }));

        // switchMap replaces the click subscription on each profile update, so a tap always passes
        // the latest profile to the picker.
        unsubscrubeOnDestroyView(mReactiveDataFacade.getProfileUpdates()
                .switchMap(profile -> ViewObservable.clicks(mAvatarImageView, false)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .map(any -> profile))
                .subscribe(profile -> {
                            getImagePickFragment().requestImage(profile, mSocialNetworkManager, getActivity());
                        },
                        ex -> {
                            Utils.userError(getActivity(), ex, "Can not fetch profile", "profile loading error");
                        }));

        // Whichever image stream was pushed last wins; errors inside an inner stream are swallowed
        // so one failed image doesn't end the avatar subscription.
        unsubscrubeOnDestroyView(Observable.switchOnNext(imageObservables.mergeWith(previewImageObservables)
                        .map(obs -> obs.onErrorResumeNext(ex -> Observable.empty())))
                        .map(url -> TextUtils.isEmpty(url) ? null : url)
                        .subscribe(url -> {
                                    Timber.d("image upladed and url=%s", url);
                                    // The current drawable is the placeholder to avoid a blank
                                    // flash; a failed or null load shows the add-photo drawable;
                                    // the rounded transform gets the difference of the two margin
                                    // sizes and the smaller margin.
                                    Picasso.with(getActivity())
                                            .load(url)
                                            .placeholder(mAvatarImageView.getDrawable())
                                            .error(R.drawable.badge_settings_add_photo)
                                            .fit()
                                            .transform(new RoundedTransformation(
                                                    getActivity().getResources().getDimensionPixelSize(R.dimen.extra_small_margin)
                                                            - getActivity().getResources().getDimensionPixelSize(R.dimen.extra_extra_small_margin),
                                                    getActivity().getResources().getDimensionPixelSize(R.dimen.extra_extra_small_margin)))
                                            .into(mAvatarImageView);
                                }
                        ));
    }

    /**
     * Returns the child added in onCreate under IMAGE_PICKER_TAG.
     */
    private ImagePickFragment getImagePickFragment() {
        return (ImagePickFragment) getChildFragmentManager().findFragmentByTag(IMAGE_PICKER_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful crop is handled here; every other result, including the picker's own
        // requests and a cancelled crop, goes to the picker fragment.
        if ((resultCode == Activity.RESULT_OK)
                && (requestCode == Crop.REQUEST_CROP)) {
            showAndUploadImage(Crop.getOutput(data));
            Timber.d("image from crop tool received");
        } else {
            getImagePickFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The preview is pushed first so the cropped file shows at once; the upload stream pushed next
     * then takes over the avatar and becomes the URL save will use.
     */
    private void showAndUploadImage(Uri imageUri) {
        previewImageObservables
                .onNext(Observable.just(imageUri.toString()));

        // Decode, upload and empty-to-null mapping; a failure alerts the user and becomes a null
        // URL, so save then proceeds with no image instead of failing.
        imageObservables
                .onNext(loadImage(imageUri)
                        .flatMap(AmazonS3Tool::uploadPhoto)
                        .map(url -> TextUtils.isEmpty(url) ? null : url)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(ex -> {
                            Utils.showAlert(getActivity(), "Sorry, error happened durin image loading");
                        })
                        .onErrorReturn(ex -> null));
    }

    /**
     * Reads the fields at call time and rejects an empty name. Otherwise it takes the first URL
     * from the latest image stream, then creates a badge when the cached badge is null or saves
     * the fetched one by id and rev.
     */
    protected Observable<String[]> save() {
        String name = mNameEditText.getText().toString();
        String company = mCompanyEditText.getText().toString();
        String position = mPositionEditText.getText().toString();
        String objective = mObjectiveEditText.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            return Observable.switchOnNext(imageObservables)
                    .first()
                    .flatMap(imageUrl -> mBadgeObservable
                                    .flatMap(badge -> (badge == null)
                                            ? mSocialProvider.badgeCreate(name, imageUrl, company, position, objective)
                                            : mSocialProvider.badgeSave(badge.id, badge.rev, name, imageUrl, company, position, objective))
                    );
        } else {
            return Observable.error(new ExplainedException("Profile is empty"));
        }
    }


    /**
     * Async.start begins decoding on the io scheduler right away. skipMemoryCache matters because
     * every crop is written to the same file, so a cached bitmap would be the previous crop;
     * ARGB_4444 uses half the memory of ARGB_8888.
     */
    private Observable<Bitmap> loadImage(Uri uri) {
        return Async.start(() -> {
            try {
                Timber.d("loading %s", uri.toString());
                return Picasso.with(getActivity()).load(uri).skipMemoryCache().config(Bitmap.Config.ARGB_4444).get();
            } catch (IOException e) {
                // The callable cannot throw a checked exception, so the IOException is wrapped and
                // surfaces as the stream's error.
                throw new RuntimeException(e);
            }
        }, Schedulers.io());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_badge_settings;
    }

    @Override
    public void onImageReceived(Uri imageUri) {
        // The crop output is always the same file in the cache directory, so any leftover from an
        // earlier crop is deleted first.
        File cropped = new File(getBaseActivity().getCacheDir(), "cropped");
        if (cropped.exists()) {
            cropped.delete();
        }

        // Crops to a square of at most 1024 by 1024 pixels; its result is expected back as
        // REQUEST_CROP in onActivityResult.
        new Crop(imageUri).output(Uri.fromFile(cropped)).withMaxSize(1024, 1024).asSquare().start(getBaseActivity());
    }

    @Override
    public void onImagePickError(Throwable ex) {
        // Picker failures are reported to the user; the avatar and the current image stream stay
        // as they were.
        Utils.userError(getActivity(), ex, "Sorry, image processing error", "Image uploading failed");
    }
}
