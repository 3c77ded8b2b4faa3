/*
 * Requests a single runtime permission and reports success through OnPermissionRequestedListener.
 * When the permission is already held, requestPermission grants it at once. Otherwise it first
 * shows the rationale Snackbar if the system asks for one, then hands off to
 * requestPermissionExecute, which asks through RxPermissions. A denial brings the Snackbar back,
 * and its OK button either asks again or, when the system no longer offers a rationale, opens the
 * app's settings screen. onPermissionGranted is the only listener callback called; a denial is
 * shown to the user only through the Snackbar.
 */
package com.brirorio.shortvideo.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.listeners.OnPermissionRequestedListener;
import com.tbruyelle.rxpermissions2.RxPermissions;

/***
 * Helper class to deal with permissions requests
 */
public class PermissionsHelper {
    /***
     * Utility method to request permissions in a cleaner way
     * @param activity
     * @param permission
     * @param rationaleMessage
     * @param container
     * @param listener
     */
    public static void requestPermission(final Activity activity, final String permission, final int rationaleMessage, final View container, final OnPermissionRequestedListener listener) {
        // When the permission is already granted, the listener is called at once and no dialog
        // appears.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // The indefinite Snackbar stays on screen until OK is tapped, and tapping it is
                // what sends the system request.
                Snackbar.make(container, rationaleMessage, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, view -> requestPermissionExecute(activity, permission, listener, container, rationaleMessage)).show();
            } else {
                requestPermissionExecute(activity, permission, listener, container, rationaleMessage);
            }
        } else {
            listener.onPermissionGranted();
        }
    }

    /**
     * Opens the system app-details page for this package, where the user can turn permissions on
     * by hand.
     */
    public static void openSettingsScreen(Context c) {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK is needed because callers may pass a non-activity context, as the application
        // instance used in requestPermissionExecute.
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myAppSettings.setData(Uri.fromParts("package", c.getPackageName(), null));
        c.startActivity(myAppSettings);
    }

    /***
     * Private method to do the permission request execution
     * @param activity
     * @param permission
     * @param listener
     * @param container
     * @param rationaleMessage
     */
    private static void requestPermissionExecute(final Activity activity, final String permission, final OnPermissionRequestedListener listener, final View container, final int rationaleMessage) {
        // The cast requires the activity to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        final RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
        rxPermissions.setLogging(true);
        // Errors are turned into false, so a failed request is handled the same way as a denial.
        rxPermissions.request(permission).map(granted -> granted).onErrorReturn(t -> false).doOnError(throwable -> {
        }).subscribe(result -> {
            if (result)
                listener.onPermissionGranted();
            else {
                Snackbar.make(container, rationaleMessage, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, view -> {
                    // After a denial this returns false once the user has chosen not to be asked
                    // again, so the code sends them to settings instead of asking in vain.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        requestPermissionExecute(activity, permission, listener, container, rationaleMessage);
                    } else {
                        // Uses the application context, which works because openSettingsScreen
                        // adds FLAG_ACTIVITY_NEW_TASK.
                        openSettingsScreen(AppInstance.getInstance());
                    }
                }).show();
            }
        });
    }
}
