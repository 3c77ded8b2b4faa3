package com.brirorio.shortvideo.listeners;

/**
 * Interface definition for a callback to be invoked when access permission has been
 * granted.
 */
public interface OnPermissionRequestedListener {

    /**
     * Only a grant is reported. Nothing here signals a denial.
     */
    void onPermissionGranted();
}
