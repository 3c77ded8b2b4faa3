/*
 * Callback that receives a time, a maximum and a float scale for progress.
 */
package com.brirorio.shortvideo.videoTrimmer.interfaces;

public interface OptiOnProgressVideoListener {
    void updateProgress(int time, int max, float scale);
}
