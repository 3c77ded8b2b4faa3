/*
 * Reports a sync's outcome as a string value and a success flag.
 */
package com.brirorio.shortvideo.listeners;

public interface SyncCompletedListener {

    void onSyncCompleted(String value, boolean success);
}
