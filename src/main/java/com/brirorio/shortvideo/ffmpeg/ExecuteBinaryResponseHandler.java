/*
 * A do-nothing implementation of every FFmpeg command callback, so a caller can subclass it and
 * override only the events it needs.
 */
package com.brirorio.shortvideo.ffmpeg;

public class ExecuteBinaryResponseHandler implements FFcommandExecuteResponseHandler {

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
