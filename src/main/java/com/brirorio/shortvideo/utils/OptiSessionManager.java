package com.brirorio.shortvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the editor's first-run flag in its own preferences file; while it is set, the bundled
 * stickers and font are copied to internal storage.
 */
public class OptiSessionManager {

    private static final String PREFS_NAME = "opti_session";
    private static final String KEY_FIRST_TIME = "IS_FIRST_TIME";

    public boolean isFirstTime(Activity activity) {
        return getPreferences(activity).getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTime(Activity activity, boolean firstTime) {
        getPreferences(activity).edit().putBoolean(KEY_FIRST_TIME, firstTime).apply();
    }

    private SharedPreferences getPreferences(Activity activity) {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
