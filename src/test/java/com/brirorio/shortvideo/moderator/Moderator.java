package com.brirorio.shortvideo.moderator;

import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.request.LoginRequest;
import com.brirorio.shortvideo.response.LoginResponse;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.utils.Utilities;

/**
 * Logs the seed moderator (max@example.com, a Facebook account) in through the app's API, as the
 * Facebook log-in does on success.
 */
public final class Moderator {

    private Moderator() {
    }

    /** A new e-mail account ("account" log-in on the developer device), logged in; its user name is the e-mail's name. */
    public static User newUser(String name) {
        Session.useDevDevice();
        LoginRequest request = new LoginRequest();
        request.setAccountSource("account");
        request.setEmail(name + "@example.com");
        request.setFirstName(name);
        request.setToken("TEST");
        request.setDeviceId(Utilities.getHardwareId());
        request.setNonLoginUserId(Utilities.getUserId());
        LoginResponse response = Utilities.getAPI().login(request).blockingGet();
        response.getUser().setToken(response.getToken());
        AppInstance.getInstance().setLoggedInUser(response.getUser());
        return AppInstance.getInstance().getLoggedInUser();
    }

    public static User logIn() {
        Session.useDevDevice();
        LoginRequest request = new LoginRequest();
        request.setAccountSource("facebook");
        request.setEmail("max@example.com");
        request.setToken("TEST");
        request.setDeviceId(Utilities.getHardwareId());
        request.setNonLoginUserId(Utilities.getUserId());
        LoginResponse response = Utilities.getAPI().login(request).blockingGet();
        response.getUser().setToken(response.getToken());
        AppInstance.getInstance().setLoggedInUser(response.getUser());
        return AppInstance.getInstance().getLoggedInUser();
    }
}
