/*
 * Callbacks for a request's error, completion with an untyped result, or queuing.
 */
package com.brirorio.shortvideo.listeners;

public interface ApiRequestListener {

    void onError();

    void onRequestComplete(Object value);

    void onRequestQueued();
}
