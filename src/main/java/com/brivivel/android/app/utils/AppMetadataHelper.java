/*
 * Reads build-time resources through the injected context: whether the build is a single event,
 * and the app's name.
 */
package com.brivivel.android.app.utils;

import android.content.Context;

import com.brivivel.android.app.R;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The build's settings of the app: its name and whether it is a single event. */
@Singleton
public class AppMetadataHelper {

    private final Context mContext;

    @Inject
    public AppMetadataHelper(Context context) {
        mContext = context;
    }

    public boolean isSingle() {
        // Read from resources on each call, not cached.
        return mContext.getResources().getBoolean(R.bool.builder_is_single);
    }

    public String getApplicationName() {
        return mContext.getString(R.string.app_name);
    }

    /** Where the icon of the app with this id is kept. */
    public static File getFileForIcon(String appId, Context context) {
        // Only builds the path, named by the app id inside the internal files dir; the file is
        // neither created nor checked.
        return new File(context.getFilesDir(), appId);
    }
}
