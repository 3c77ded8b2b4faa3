package com.brirorio.shortvideo.testing;

import android.provider.Settings;

import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.request.LoginRequest;
import com.brirorio.shortvideo.response.LoginResponse;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.Map;

/**
 * Logs a user of the backend stand-in in, through the app's API and AppInstance, as the log-in
 * screens do on success (their own jobs have their own tests): a seed user with the sign-in type
 * the seed gives him (anna: Google, max: Facebook, carl: e-mail), any other e-mail as a new or
 * known e-mail account.
 */
public final class Session {

    private static final Map<String, String> SIGN_IN = Map.of("anna@example.com", "google", "max@example.com", "facebook");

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
        request.setAccountSource(SIGN_IN.getOrDefault(email, "account"));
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
