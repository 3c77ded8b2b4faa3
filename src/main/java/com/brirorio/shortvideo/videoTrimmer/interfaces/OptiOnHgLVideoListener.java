/*
 * Declares one no-argument callback, onVideoPrepared, for video-preparation notice.
 */
package com.brirorio.shortvideo.videoTrimmer.interfaces;


public interface OptiOnHgLVideoListener {
    void onVideoPrepared();
}
