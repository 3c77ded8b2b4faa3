/*
 * Drives the account screens through Robolectric against the test backend, checking e-mail, Google
 * and Facebook log-in, log-out, and a refused session token. Most tests open MainActivity through
 * Screens, tap tab 4 to reach the login or profile page, act on its views, then use Wait.until for
 * asynchronous answers before checking AppInstance's logged-in user, the shared preferences and
 * the backend's record. Session sets up state such as a developer device or a stored user, so its
 * calls come before Screens.openMain. The Google and Facebook tests hand the external sign-in
 * activity's result back to MainActivity to show that a failure logs nobody in.
 */
package com.brirorio.shortvideo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.SplashActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.LoginFragment;
import com.brirorio.shortvideo.fragments.LoginWithEmailFragment;
import com.brirorio.shortvideo.fragments.MyProfileFragment;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Backend;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.facebook.LoginActivity;
import com.facebook.SessionState;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Log-in (e-mail, Google, Facebook), log-out, and a session the server no longer knows. */
@RunWith(AppTestRunner.class)
public class LoginJobsTest {

    @Test
    public void logInWithEmailOnADeveloperDevice() {
        // Runs before the activity exists so the login page already sees this device when it
        // decides whether to show the e-mail row; the next test shows the row stays GONE for
        // another ANDROID_ID.
        Session.useDevDevice();
        MainActivity activity = Screens.openMain();
        Screens.tapTab(activity, 4);
        Fragment login = Screens.shownFragment(activity, LoginFragment.class);
        View emailRow = login.getView().findViewById(R.id.layout_login_email);
        // The row's visibility is set after the page appears, so the test polls instead of
        // asserting at once.
        Wait.until(() -> emailRow.getVisibility() == View.VISIBLE);

        emailRow.performClick();
        Fragment email = Screens.shownFragment(activity, LoginWithEmailFragment.class);
        ((TextView) email.getView().findViewById(R.id.emailEdit)).setText("carl@example.com");
        ((TextView) email.getView().findViewById(R.id.passwordEdit)).setText("any");
        // Sends the filled form; the backend's answer decides which user is stored, and the
        // asserts below check that user's id.
        email.getView().findViewById(R.id.btnContinue).performClick();

        // Log-in finishes off the click, so the test polls until AppInstance holds a user before
        // reading it.
        Wait.until(() -> AppInstance.getInstance().getLoggedInUser() != null);
        User carl = AppInstance.getInstance().getLoggedInUser();
        assertEquals("u-carl", carl.getId());
        assertEquals("carl", Backend.user(carl.getId()).getUserName());
        // The user is also kept as serialized text under "user_object"; the check only looks for
        // the id inside it.
        assertTrue(AppInstance.getSharedPreferences().getString("user_object", "").contains("u-carl"));
        // The e-mail page removes itself after success; tapping tab 4 again then shows the
        // profile, whose username field fills in later.
        Wait.until(() -> !email.isAdded());
        Screens.tapTab(activity, 4);
        Wait.until(() -> "carl".contentEquals(((TextView) activity.findViewById(R.id.username2Txt)).getText()));
    }

    @Test
    public void theEmailRowStaysHiddenOnOtherDevices() {
        // Writes an ANDROID_ID that differs from the developer device's before the activity is
        // created, so the page reads this value.
        Settings.Secure.putString(AppInstance.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "a-users-phone");
        MainActivity activity = Screens.openMain();
        Screens.tapTab(activity, 4);
        Fragment login = Screens.shownFragment(activity, LoginFragment.class);

        // A fixed wait, not a condition: the claim is that the row never appears, and asserting at
        // once could pass before the page had decided.
        Wait.run(1500);
        assertEquals(View.GONE, login.getView().findViewById(R.id.layout_login_email).getVisibility());
        assertEquals(View.VISIBLE, login.getView().findViewById(R.id.layout_login_google).getVisibility());
    }

    @Test
    public void googleSignInGoesToGoogleAndItsFailureLogsNobodyIn() {
        MainActivity activity = Screens.openMain();
        Screens.tapTab(activity, 4);
        Fragment login = Screens.shownFragment(activity, LoginFragment.class);

        login.getView().findViewById(R.id.layout_login_google).performClick();

        // Google's sign-in screen finds no Play services here and answers with a failure.
        Activity google = Screens.nextForResult(activity, SignInHubActivity.class);
        // Delivers the sign-in screen's result to MainActivity; the short run lets the result
        // callbacks finish before the asserts.
        Screens.handBack(activity, google);
        Wait.run(300);

        // The result code is read from the Robolectric shadow of the finished Google activity.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(google).getResultCode());
        assertNull(AppInstance.getInstance().getLoggedInUser());
        assertTrue(login.isAdded());
        // The login page is still added with its container visible, so a failure leaves the user
        // on the same choices.
        assertEquals(View.VISIBLE, login.getView().findViewById(R.id.layout_container).getVisibility());
    }

    @Test
    public void facebookLogInGoesToFacebookAndItsFailureLogsNobodyIn() {
        MainActivity activity = Screens.openMain();
        Screens.tapTab(activity, 4);
        Fragment login = Screens.shownFragment(activity, LoginFragment.class);

        login.getView().findViewById(R.id.layout_login_facebook).performClick();

        // Facebook's log-in screen (no Facebook app, no facebook.com here) gives up at once.
        Activity facebook = Screens.nextForResult(activity, LoginActivity.class);
        Screens.handBack(activity, facebook);
        Wait.run(300);

        // The Facebook SDK's active session records the failure as CLOSED_LOGIN_FAILED.
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, com.facebook.Session.getActiveSession().getState());
        assertNull(AppInstance.getInstance().getLoggedInUser());
        assertTrue(login.isAdded());
    }

    @Test
    public void logOutReturnsToTheLauncherWithNothingKept() {
        // Logging in first creates the local database file, which log-out must delete.
        Session.logIn("carl@example.com");
        File database = new File(AppInstance.getInstance().getFilesDir(), "shorts.cblite.json");
        assertTrue(database.exists());
        MainActivity activity = Screens.openMain();
        Screens.tapTab(activity, 4);
        Wait.until(() -> "carl".contentEquals(((TextView) activity.findViewById(R.id.username2Txt)).getText()));
        // As a user reads the profile, the start's own refresh of the user (MainActivity.fetchUser)
        // answers too; an answer after the log-out would store the user again.
        Wait.run(1000);

        // The menu button opens the drawer (its slide is drawn frame by frame, which Robolectric
        // does not do); its rows are there to tap.
        activity.findViewById(R.id.menu_btn).performClick();
        // Runs the posts queued by the drawer's click so its rows can take clicks.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.layout_logout).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirms the log-out dialog through its positive action button.
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();

        // Log-out finishes MainActivity and starts SplashActivity with NEW_TASK and CLEAR_TASK, so
        // no old screen remains on the back stack.
        Wait.until(activity::isFinishing);
        Intent launcher = Screens.started(activity, SplashActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, launcher.getFlags());
        assertNull(AppInstance.getInstance().getLoggedInUser());
        // The preferences were cleared (the feed still on screen may write its own keys again).
        assertFalse(AppInstance.getSharedPreferences().contains("user_object"));
        // The start-up notice flag is gone as well, so the whole preferences file was cleared, not
        // just the user key.
        assertFalse(AppInstance.getSharedPreferences().contains("PREF_STARTUP_NOTICE_SHOWN"));
        assertFalse(database.exists());
    }

    @Test
    public void aTokenTheServerRefusesIsAnsweredQuietly() {
        // The stored user gets a token the backend refuses, set through AppInstance before the
        // activity starts so the profile's first request uses it.
        User carl = Session.logIn("carl@example.com");
        carl.setToken("expired-token");
        AppInstance.getInstance().setLoggedInUser(carl);
        MainActivity activity = Screens.openMain();

        Screens.tapTab(activity, 4);
        // The page asked the server for the profile on showing, with its loader up until the
        // answer.
        MyProfileFragment page = Screens.fragment(activity, MyProfileFragment.class);
        // A resumed page has already sent its profile request on showing.
        assertTrue(page.isResumed());
        View profile = page.getView();
        // The page's direct loader is wanted; a plain findViewById could return a grid's loader
        // with the same id.
        View loading = ownLoader(profile.findViewById(R.id.layout_main));
        Wait.until(() -> loading.getVisibility() == View.GONE);

        // The server answered 401, which Utilities.handleError expects: no error toast, nothing
        // shown, and the user stays logged in.
        assertNull(ShadowToast.getLatestToast());
        // The username stays empty because the refused answer fills nothing in.
        assertEquals("", ((TextView) profile.findViewById(R.id.username2Txt)).getText().toString());
        // The token is still held, which shows the 401 did not log the user out.
        assertEquals("expired-token", AppInstance.getInstance().getAuthToken());
    }

    /** The page's own loader (the grids inside it have loaders of the same id). */
    private static View ownLoader(ViewGroup page) {
        // Only direct children are scanned, so nested grid loaders are skipped.
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getId() == R.id.loading_view) {
                return page.getChildAt(i);
            }
        }
        // Fails the test if the page has no loader of its own.
        throw new AssertionError("no loader");
    }
}
