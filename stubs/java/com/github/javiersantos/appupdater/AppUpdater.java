// Stand-in for AppUpdater (com.github.javiersantos:AppUpdater), written from the caller in
// activities/MainActivity.java.
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

/**
 * Checks the store for a newer version of the app and announces it. The store can't be reached
 * from here, so no update is ever found: the settings are accepted and nothing is shown.
 */
public class AppUpdater {
    public AppUpdater(Context context) {
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater showAppUpdated(Boolean showAppUpdated) {
        return this;
    }

    public void start() {
    }
}
