/*
 * Gates debug output behind a static flag that setDebug switches process-wide.
 */
package com.brirorio.shortvideo.ffmpeg;

class Log {

    private static String TAG = FFmpeg.class.getSimpleName();
    private static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        Log.DEBUG = debug;
    }

    /**
     * Does nothing unless debug is on and s is non-null; then it only calls toString on s, and
     * both e overloads follow the same pattern.
     */
    static void d(Object s) {
        if (!DEBUG) {
            return;
        }
        if (s == null) {
            return;
        }
        s.toString();
    }

    static void e(Object s) {
        if (!Log.DEBUG) {
            return;
        }
        if (s == null) {
            return;
        }
        s.toString();
    }

    static void e(Object s, Throwable e) {
        if (!Log.DEBUG) {
            return;
        }
        if (s == null) {
            return;
        }
        s.toString();
    }
}
