/*
 * Callbacks for a trim start with integer times, an error message, or cancellation.
 */
package com.brirorio.shortvideo.videoTrimmer.interfaces;

public interface OptiOnTrimVideoListener {
    void onTrimStarted(int startTime, int endTime);

    void onError(String message);

    void cancelAction();
}
