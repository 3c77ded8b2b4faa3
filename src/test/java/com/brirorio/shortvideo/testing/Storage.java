package com.brirorio.shortvideo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.brirorio.shortvideo.application.AppInstance;

import org.robolectric.shadows.ShadowEnvironment;

/** The phone's storage: mounted, and the app allowed to read and write it (the user allowed it before). */
public final class Storage {

    private Storage() {
    }

    public static void ready() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(AppInstance.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
