package com.brirorio.shortvideo.utils;

import com.brirorio.shortvideo.helpers.FileHelper;

import java.util.concurrent.TimeUnit;

/**
 * Small media helpers of the video editor: a path's extension and duration conversions.
 */
public class OptiCommonMethods {

    /**
     * The extension with its dot, e.g. ".avi"; "" when there is none.
     */
    public static String getFileExtension(String path) {
        return FileHelper.getFileExtension(path);
    }

    /**
     * Whole seconds of a duration in milliseconds (14999 gives 14).
     */
    public static long convertDurationInSec(long durationMs) {
        return TimeUnit.MILLISECONDS.toSeconds(durationMs);
    }

    /**
     * Whole minutes of a duration in milliseconds (125000 gives 2).
     */
    public static long convertDurationInMin(long durationMs) {
        return TimeUnit.MILLISECONDS.toMinutes(durationMs);
    }
}
