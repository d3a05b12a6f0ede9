/*
 * Static helpers used across screens: request signing, null-tolerant evaluation, alert and view
 * shortcuts, colour parsing and darkening, temp files, mapping between the app's SocialNetwork
 * enum and the sign-in library's networks by ordinal, detail-screen lookup and a static-map URL
 * builder. Nothing here keeps state except StatiGoogleMapBuilder, whose two buffers are joined in
 * build.
 */
package com.brivivel.android.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidsocialnetworks.lib.SocialNetworkManager;
import com.androidsocialnetworks.lib.SocialPerson;
import com.brivivel.android.app.R;
import com.brivivel.android.app.fragments.AttendeeActivityFragment;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.guide.SessionFragment;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.features.items.Session;
import com.brivivel.android.app.providers.SocialProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func0;

import timber.log.Timber;

public class Utils {

    /** Lowercase hex SHA-256 of the UTF-8 bytes: the stage signature of every request. */
    public static String sign(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as unsigned, and %064x pads with leading
            // zeros, so a digest starting with a zero byte still gives 64 hex characters.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The supplier's value, or null when a NullPointerException happens on the way. */
    public static <T> T nullSafe(Func0<T> func) {
        return nullSafe(func, null);
    }

    /**
     * Only NullPointerException is caught; any other exception from the supplier still propagates.
     * This lets a deep chain of field reads be written as one lambda.
     */
    public static <T> T nullSafe(Func0<T> func, T defaultValue) {
        try {
            return func.call();
        } catch (NullPointerException e) {
            return defaultValue;
        }
    }

    /**
     * The same for actions: the action stops at the first null and the rest of it is skipped
     * silently.
     */
    public static void nullSafe(Action0 action) {
        try {
            action.call();
        } catch (NullPointerException ignored) {
        }
    }

    public static void userError(Context context, Throwable ex, String userMessage, String logMessage) {
        // The log message and the exception go to Timber; the user only sees userMessage.
        Timber.e(ex, logMessage);
        showAlert(context, userMessage);
    }

    /** Does nothing without a context (a detached fragment's activity). */
    public static void showAlert(Context context, String message) {
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public static Bundle fromStringPair(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** A colour like "#3F51B5" or "red", or -1 when it does not resolve. */
    public static int getColor(Context context, String color) {
        try {
            // parseColor throws IllegalArgumentException on an unknown name; catching
            // RuntimeException also covers a null argument.
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int darkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the HSV value is scaled, by 0.8, and alpha is kept: pure white (value 1.0) becomes
        // value 0.8, a light grey.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    public static void setValueOrHide(String value, TextView view) {
        // Null and empty both hide the view; any text shows it again, so a reused view is
        // restored.
        if (TextUtils.isEmpty(value)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(value);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** A new empty file in the external cache dir, or in the cache dir when there is no external one. */
    public static File cretateTmpFile(Context context) {
        File dir = context.getExternalCacheDir();
        try {
            // The file is created empty, with a generated name between image and .jpg; an
            // IOException becomes IllegalStateException so callers need not catch it.
            return File.createTempFile("image", ".jpg", dir != null ? dir : context.getCacheDir());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The display name of a model.SocialNetwork key, or the key itself when it is unknown. */
    public static String getSocialNetworkName(String key, Context context) {
        // The names array must hold one entry per SocialNetwork constant in declaration order, as
        // it is indexed by ordinal.
        String[] names = context.getResources().getStringArray(R.array.social_network_names);
        for (SocialNetwork sn : SocialNetwork.values()) {
            if (sn.name().equals(key)) {
                return names[sn.ordinal()];
            }
        }
        return key;
    }

    public static int getSocialNetworkIconResource(String key) {
        // The key must not be null: a switch on a null String throws NullPointerException. Unknown
        // keys get the app's own icon.
        switch (key) {
            case "twitter":
                return R.drawable.ic_sn_twitter;
            case "facebook":
                return R.drawable.ic_sn_facebook;
            case "google":
                return R.drawable.ic_sn_google;
            case "linkedin":
                return R.drawable.ic_sn_linkedin;
            default:
                return R.drawable.ic_sn_brivivel;
        }
    }

    /** The sign-in network of a model network (its id is the ordinal); null for email, which has none. */
    public static com.androidsocialnetworks.lib.SocialNetwork getSocialNetworkByBrivivelSn(
            SocialNetworkManager manager, SocialNetwork sn) {
        // The library network is looked up by the enum's ordinal, so the enum order must match the
        // ids registered with the manager.
        return sn == SocialNetwork.brivivel ? null : manager.getSocialNetwork(sn.ordinal());
    }

    /**
     * Links the signed-in network to the profile. The person's name goes along as the metadata
     * {"nickname": ...}, which the backend keeps in settings["<key>_metadata"].
     */
    public static Observable<String> profileConnectAndFill(SocialPerson person,
                                                           com.androidsocialnetworks.lib.SocialNetwork network,
                                                           SocialProvider socialProvider, ObjectMapper mapper) {
        try {
            String metadata = mapper.writeValueAsString(Collections.singletonMap("nickname", person.name));
            // The reverse of getSocialNetworkByBrivivelSn: the library network's id indexes
            // SocialNetwork.values().
            return socialProvider.profileConnect(SocialNetwork.values()[network.getId()], person.id, metadata);
        } catch (IOException e) {
            // Jackson's write errors are IOExceptions; they are handed on as a failing Observable
            // rather than thrown.
            return Observable.error(e);
        }
    }

    public static void openEventbriteBuyTicketsPage(Context context, String eventbriteEventId) {
        // The ticket page is the id under eventbrite.com/e/, opened by whatever app handles
        // ACTION_VIEW.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.eventbrite.com/e/" + eventbriteEventId)));
    }

    /** The details screen of a session or an attendee; null for other items. */
    public static BaseAppFragment getItemDetailsFragment(Object item) {
        // Sessions and attendees open by id; callers must handle null for any other item type.
        if (item instanceof Session) {
            return SessionFragment.newInstance(((Session) item).id);
        } else if (item instanceof Attendee) {
            return AttendeeActivityFragment.newInstance(((Attendee) item).id);
        }
        return null;
    }

    public static final String LAUNCHED_FROM_GUIDE = "launched_from_guide";

    /** Marks the fragment's arguments with LAUNCHED_FROM_GUIDE = true. */
    public static void launchedFromGuide(Fragment fragment) {
        // Existing arguments are updated in place so their other keys survive; a new Bundle is set
        // only when there were none.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putBoolean(LAUNCHED_FROM_GUIDE, true);
    }

    /** Builds the URL of a Google static map image with markers. */
    public static class StatiGoogleMapBuilder {

        private final StringBuilder mUrl = new StringBuilder("https://maps.googleapis.com/maps/api/staticmap?");
        private final StringBuilder mMarkers = new StringBuilder();

        public static StatiGoogleMapBuilder create(int width, int height, int scale) {
            StatiGoogleMapBuilder builder = new StatiGoogleMapBuilder();
            // create writes size right after the ?, so every later parameter starts with &; build
            // then puts the markers after all of them, whatever the call order.
            builder.mUrl.append("size=").append(width).append('x').append(height).append("&scale=").append(scale);
            return builder;
        }

        public StatiGoogleMapBuilder zoom(int zoom) {
            mUrl.append("&zoom=").append(zoom);
            return this;
        }

        public StatiGoogleMapBuilder addMarker(double lat, double lng) {
            // The first marker opens the markers parameter and later ones join with %7C, an
            // encoded pipe: two markers give &markers=1.0,2.0%7C3.0,4.0.
            mMarkers.append(mMarkers.length() == 0 ? "&markers=" : "%7C").append(lat).append(',').append(lng);
            return this;
        }

        public String build() {
            return mUrl.toString() + mMarkers;
        }
    }
}
