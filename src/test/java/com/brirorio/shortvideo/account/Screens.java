package com.brirorio.shortvideo.account;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.request.GetUserRequest;
import com.brirorio.shortvideo.request.LoginRequest;
import com.brirorio.shortvideo.response.LoginResponse;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.utils.Utilities;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Steps the account, profile and notification job tests share. */
public final class Screens {

    private Screens() {
    }

    /** Opens MainActivity as a later launch does: the start-up notice was accepted before. */
    public static MainActivity openMain() {
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity's own five tabs (profile pages hold tab strips of their own). */
    public static TabLayout mainTabs(MainActivity activity) {
        ViewGroup content = activity.findViewById(R.id.contentLayout);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TabLayout) {
                return (TabLayout) content.getChildAt(i);
            }
        }
        throw new AssertionError("no tabs");
    }

    /** Taps a main tab the way a user does: on its custom view, which holds the click listener. */
    public static void tapTab(MainActivity activity, int index) {
        mainTabs(activity).getTabAt(index).getCustomView().performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A bottom sheet or fragment by its tag, once it is shown. */
    public static Fragment shown(FragmentActivity activity, String tag) {
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The page or fragment of this class the activity shows. */
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Runs the main looper for a while of real time, for answers nothing on screen waits for. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The user as the server has it now (its public profile answer). */
    public static User onServer(String userId) {
        GetUserRequest request = new GetUserRequest();
        request.setUserId(userId);
        return Utilities.getAPI().publicUser(request).blockingGet();
    }

    /**
     * Logs a user in through the app's API with the account source he signed up with (the seed's
     * max came from Facebook), as the social log-in does once Facebook has answered.
     */
    public static User logIn(String email, String accountSource) {
        Session.useDevDevice();
        LoginRequest request = new LoginRequest();
        request.setAccountSource(accountSource);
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
