/*
 * Callback for a back press that returns a boolean to its caller.
 */
package com.brirorio.shortvideo.listeners;

public interface OnBackPressListener {
    boolean onBackPressed();
}
