/*
 * Supplies an Android Context on demand to code that works with the FFmpeg binary.
 */
package com.brirorio.shortvideo.ffmpeg;

import android.content.Context;

public interface FFbinaryContextProvider {
    public Context provide();
}
