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
        // Returns the permission result unchanged, as PermissionsHelper's map does.
        return isGranted;
    }
}
