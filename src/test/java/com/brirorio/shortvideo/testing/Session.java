package com.brirorio.shortvideo.testing;

import android.provider.Settings;

import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.request.LoginRequest;
import com.brirorio.shortvideo.response.LoginResponse;
import com.brirorio.shortvideo.utils.Utilities;

/**
 * Logs a seed user of the backend stand-in in, through the app's API and AppInstance, as the
 * e-mail log-in screen does on success (that screen's own job has its own test).
 */
public final class Session {

    private Session() {
    }

    /** Makes this device the developer device the backend lists (e-mail log-in is shown there). */
    public static void useDevDevice() {
        Settings.Secure.putString(AppInstance.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID, AppTestRunner.DEV_DEVICE_ID);
    }

    public static User logIn(String email) {
        useDevDevice();
        LoginRequest request = new LoginRequest();
        request.setAccountSource("account");
        request.setEmail(email);
        request.setToken("TEST");
        request.setDeviceId(Utilities.getHardwareId());
        request.setNonLoginUserId(Utilities.getUserId());
        LoginResponse response = Utilities.getAPI().login(request).blockingGet();
        response.getUser().setToken(response.getToken());
        AppInstance.getInstance().setLoggedInUser(response.getUser());
        return AppInstance.getInstance().getLoggedInUser();
    }
}
