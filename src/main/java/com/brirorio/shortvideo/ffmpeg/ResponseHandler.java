/*
 * The base lifecycle callbacks, start and finish, that the FFmpeg response handlers extend.
 */
package com.brirorio.shortvideo.ffmpeg;

public interface ResponseHandler {
    void onStart();
    void onFinish();
}
