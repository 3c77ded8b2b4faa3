package com.brirorio.shortvideo.helpers;

import io.reactivex.functions.Function;

public final class PermissionResultFunction implements Function<Boolean, Boolean> {

    /**
     * The constructor is private, so this is the only instance.
     */
    public static final PermissionResultFunction INSTANCE = new PermissionResultFunction();

    private PermissionResultFunction() {}

    @Override
    public Boolean apply(Boolean isGranted) throws Exception {
        // Passes the permission result to PermissionsHelper, then returns the value unchanged.
        PermissionsHelper._lambda$requestPermissionExecute$3(isGranted);
        return isGranted;
    }
}
