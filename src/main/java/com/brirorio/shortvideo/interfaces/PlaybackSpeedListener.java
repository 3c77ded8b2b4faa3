package com.brirorio.shortvideo.interfaces;

/**
 * Told to process the recording at the chosen playback speed and tempo.
 */
public interface PlaybackSpeedListener {
    void processVideo(String playbackSpeed, String tempo);
}
