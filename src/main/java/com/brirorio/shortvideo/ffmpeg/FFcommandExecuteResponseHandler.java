/*
 * Adds success, progress and failure callbacks with text messages to the start/finish lifecycle.
 */
package com.brirorio.shortvideo.ffmpeg;

public interface FFcommandExecuteResponseHandler extends ResponseHandler {
    void onSuccess(String message);
    void onProgress(String message);
    void onFailure(String message);
}
