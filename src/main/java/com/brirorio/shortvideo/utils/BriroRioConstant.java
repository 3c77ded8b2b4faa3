package com.brirorio.shortvideo.utils;

import android.Manifest;

/**
 * Constants of the video processor screens.
 */
public class BriroRioConstant {

    public static final String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
