// Stand-in for AppUpdater (com.github.javiersantos:AppUpdater), written from the caller in
// activities/MainActivity.java.
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

/**
 * Checks the store for a newer version of the app and announces it.
 */
public class AppUpdater {
    private final Context context;
    private UpdateFrom updateFrom;
    private Display display;
    private Boolean showAppUpdated;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        this.updateFrom = updateFrom;
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        this.display = display;
        return this;
    }

    public AppUpdater showAppUpdated(Boolean showAppUpdated) {
        this.showAppUpdated = showAppUpdated;
        return this;
    }

    /**
     * The store can't be reached from here, so no update is ever found and nothing is shown.
     */
    public void start() {
    }
}
