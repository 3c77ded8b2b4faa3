package com.brirorio.shortvideo.interfaces;

import java.io.File;

/**
 * Result of a video editor (ffmpeg) run: progress lines, the output with the run's type, or the
 * failure, then the end.
 */
public interface FFMpegCallback {
    void onProgress(String progress);

    void onSuccess(File convertedFile, String type, Integer code, File[] inputFiles);

    void onFailure(Exception error);

    void onFinish();
}
