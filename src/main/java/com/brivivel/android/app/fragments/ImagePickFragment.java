/*
 * Lets the user get an image from the camera, the gallery, or the avatar of a linked social
 * network, and hands the result to the parent fragment, which must implement ImagePickerReceiver.
 * requestImage opens a dialog. Choosing the camera stores a temporary file path, which survives
 * state saving, so onActivityResult can build the Uri from that file. Choosing the gallery clears
 * the path so the returned data Uri is used. Choosing a network logs in, requests the person and
 * delivers the avatar URL as a Uri on the main thread through uriObserver. Cancelling the dialog
 * or the picker reports a RuntimeException("Canceled").
 */
package com.brivivel.android.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidsocialnetworks.lib.SocialNetwork;
import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.SocialPerson;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.utils.Utils;
import com.brivivel.android.app.utils.rx.SocialManagerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class ImagePickFragment extends Fragment {

    public static final int IMAGE_PICK_REQUEST = 3;

    public static final String PHOTO_PATH = "photo_path";
    /**
     * Non-null means the last request went to the camera; it is saved because the activity may be
     * recreated while the camera app is in front.
     */
    private String mPhotoPath;

    /** The running social login and profile request, unsubscribed when the fragment is destroyed. */
    private Subscription mLoginSubscription;

    /**
     * Receives results only from the social path; login or profile errors become onImagePickError.
     */
    private Observer<Uri> uriObserver = new Observer<Uri>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            getReceiver().onImagePickError(e);
        }

        @Override
        public void onNext(Uri avatarUri) {
            getReceiver().onImageReceived(avatarUri);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHOTO_PATH, mPhotoPath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString(PHOTO_PATH, null);
        }
    }

    @Override
    public void onDestroy() {
        if (mLoginSubscription != null) {
            mLoginSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * With no profile or manager, only Camera and Gallery are offered.
     */
    public void requestImage(Context context) {
        requestImage(null, null, context);
    }

    public void requestImage(Profile profile, SocialNetworkManager socialManager, Context context) {
        selectImage(context, profile, socialManager);
    }

    protected void selectImage(Context context, Profile profile,
                               SocialNetworkManager socialNetworkManager) {
        List<Pair<String, Integer>> images = new ArrayList<>();
        images.add(Pair.create("Camera", android.R.drawable.ic_menu_camera));
        images.add(Pair.create("Gallery", android.R.drawable.ic_menu_gallery));

        // Maps a dialog position to its social network key; positions 0 and 1 are always Camera
        // and Gallery, so the first network listed sits at position 2.
        SparseArrayCompat<String> sNetwors = new SparseArrayCompat<>();

        if (profile != null && socialNetworkManager != null) {
            // The dialog lists networks in the map's key iteration order.
            for (String sn : profile.social.keySet()) {
                String link = profile.social.get(sn);
                // Skips the "brivivel" entry and networks with no link.
                if (!sn.equals("brivivel") &&
                        !TextUtils.isEmpty(link)) {
                    images.add(Pair.create(Utils.getSocialNetworkName(sn, context), Utils.getSocialNetworkIconResource(sn)));
                    sNetwors.append(images.size() - 1, sn);
                }
            }
        }

        new AlertDialog.Builder(context).setAdapter(new ArrayAdapterWithIcon(context, images),
                (dialog, position) -> onImageSourceSelected(context, sNetwors, socialNetworkManager, dialog, position))
                .setOnCancelListener((dialog) -> onImagePickCanceled(dialog))
                .setTitle("Get image from ...")
                .create()
                .show();
    }

    private void onImageSourceSelected(Context context, SparseArrayCompat sNetwors, SocialNetworkManager socialNetworkManager,
                                       DialogInterface dialog, int which) {
        // Position 0 is Camera, 1 is Gallery, and anything else is looked up in sNetwors.
        if (which == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("outputX", 2048);
            intent.putExtra("outputY", 2048);
            File tmpFile = Utils.cretateTmpFile(context);
            // The camera writes its image to EXTRA_OUTPUT, so the path must be known before the
            // request to find the image afterwards.
            mPhotoPath = tmpFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
            startActivityForResult(intent, IMAGE_PICK_REQUEST);
        } else if (which == 1) {
            // Cleared so a stale camera path is not used for a gallery result.
            mPhotoPath = null;
            Intent intent = new Intent();
            intent.putExtra("outputX", 2048);
            intent.putExtra("outputY", 2048);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), IMAGE_PICK_REQUEST);
        } else {
            // valueOf throws IllegalArgumentException if the key matches no enum constant.
            String socType = (String) sNetwors.get(which);
            SocialNetwork socialNetwork =
                    Utils.getSocialNetworkByBrivivelSn(socialNetworkManager,
                            com.brivivel.android.app.model.SocialNetwork.valueOf(socType));

            // The login emits first, and only then is the person requested, whose avatar URL
            // becomes the result.
            Observable<SocialPerson> loginObservable =
                    SocialManagerUtils.loginObservable(socialNetwork)
                            .flatMap(id -> requestPerson(socialNetwork, id));

            mLoginSubscription = loginObservable
                    .map(ImagePickFragment::toAvatarUri)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(uriObserver);
        }

    }

    private static Observable<SocialPerson> requestPerson(SocialNetwork socialNetwork, Integer id) {
        return SocialManagerUtils.requestPersonObservable(socialNetwork);
    }

    private static Uri toAvatarUri(SocialPerson person) {
        return Uri.parse(person.avatarURL);
    }

    private void onImagePickCanceled(DialogInterface dialog) {
        getReceiver().onImagePickError(new RuntimeException("Canceled"));
    }

    private ImagePickerReceiver getReceiver() {
        // Throws ClassCastException if the parent fragment does not implement ImagePickerReceiver.
        return (ImagePickerReceiver) getParentFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult");

        // only the low bits carry this fragment's request code
        if ((requestCode & 0b1111111) == IMAGE_PICK_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri;
                // A stored path means the image came from the camera; otherwise the gallery
                // returned its Uri in the data intent.
                if (mPhotoPath != null) {
                    uri = Uri.fromFile(new File(mPhotoPath));
                } else {
                    uri = data.getData();
                }

                getReceiver().onImageReceived(uri);
            } else {
                getReceiver().onImagePickError(new RuntimeException("Canceled"));
            }
        }
    }

    public interface ImagePickerReceiver {
        void onImageReceived(Uri imageUri);

        void onImagePickError(Throwable throwable);
    }

    /**
     * Dialog rows show each option's icon to the left of its label.
     */
    private static class ArrayAdapterWithIcon extends ArrayAdapter<Pair<String, Integer>> {

        public ArrayAdapterWithIcon(Context context, List<Pair<String, Integer>> items) {
            super(context, android.R.layout.select_dialog_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Pair<String, Integer> pair = getItem(position);
            // super.getView inflates select_dialog_item; its text is then replaced by the pair's
            // label.
            View view = super.getView(position, convertView, parent);

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(pair.first);
            textView.setCompoundDrawablesWithIntrinsicBounds(pair.second, 0, 0, 0);
            // 12dp is converted to pixels for the current screen, for example 24px at density 2.0.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
            return view;
        }
    }
}
