/*
 * Lets a caller check whether a running FFmpeg process has completed, or ask to kill it.
 */
package com.brirorio.shortvideo.ffmpeg;

public interface FFtask {
    boolean isProcessCompleted();
    boolean killRunningProcess();
}
