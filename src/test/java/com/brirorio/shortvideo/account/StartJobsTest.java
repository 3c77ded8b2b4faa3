/*
 * Checks start-up and drawer behaviour on Robolectric-built activities. The first tests build
 * MainActivity directly to work the start-up notice: accepting it builds the five tabs and is
 * remembered for the next launch, while declining closes the app and stores nothing. The language
 * tests start SplashActivity, which launches LanguageSelectionActivity for a result and goes on to
 * MainActivity; chosen languages go to shared preferences when nobody is logged in, and to the
 * server and the stored user for a logged-in one. A Play Core update check is shown to fail
 * quietly, and the drawer's support and legal rows each start their own intent. tapLanguage and
 * row find a language row in the list by its label.
 */
package com.brirorio.shortvideo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.LanguageSelectionActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.SplashActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Backend;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Start-up notice, content languages, the update check, and the drawer's help and legal rows. */
@RunWith(AppTestRunner.class)
public class StartJobsTest {

    @Test
    public void theAcceptedNoticeIsNotAskedAgain() {
        // Built directly, not through Screens.openMain, so the start-up notice is still up; no
        // tabs exist until it is accepted.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, Screens.mainTabs(first).getTabCount());

        DialogActionExtKt.getActionButton(notice, WhichButton.POSITIVE).performClick();
        // Runs the tab setup posted after the click.
        ShadowLooper.idleMainLooper();
        assertFalse(notice.isShowing());
        // Accepting builds all five tabs.
        assertEquals(5, Screens.mainTabs(first).getTabCount());

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, Screens.mainTabs(next).getTabCount());
        // The latest dialog is still the first activity's notice, so the second MainActivity
        // showed none and went straight to its tabs.
        assertTrue(ShadowDialog.getLatestDialog() == notice);
    }

    @Test
    public void theNoticesTermsOpenInTheBrowserAndClosingItLeavesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();

        // The neutral button opens the terms without closing the notice.
        DialogActionExtKt.getActionButton(notice, WhichButton.NEUTRAL).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The expected string keeps its trailing "?" because the comparison is exact.
        assertEquals("https://www.shortvideo.example/terms_conditions.html?", terms.getDataString());
        assertTrue(notice.isShowing());

        // Declining closes the dialog, finishes the activity, builds no tabs and leaves the flag
        // unset.
        DialogActionExtKt.getActionButton(notice, WhichButton.NEGATIVE).performClick();
        assertFalse(notice.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(0, Screens.mainTabs(activity).getTabCount());
        assertFalse(AppInstance.getSharedPreferences().getBoolean("PREF_STARTUP_NOTICE_SHOWN", false));
    }

    @Test
    public void chosenLanguagesAreKeptAndTheAppGoesOn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LanguageSelectionActivity languages = Screens.nextForResult(splash, LanguageSelectionActivity.class);

        // Each tap re-checks that the row shows as chosen.
        tapLanguage(languages, "English");
        tapLanguage(languages, "Hindi");
        languages.findViewById(R.id.next).performClick();

        // Codes are joined by ":" in tap order, so English then Hindi gives "en:hi".
        assertEquals("en:hi", AppInstance.getSharedPreferences().getString("CONTENT_LANGUAGES", null));
        assertTrue(languages.isFinishing());
        // Returns the selection result to the splash, which then starts MainActivity;
        // Screens.started asserts that start.
        Screens.handBack(splash, languages);
        Screens.started(splash, MainActivity.class);

        // The next launch knows the languages and goes straight on.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // CONTENT_LANGUAGES is now set, so a new splash skips the language screen and starts
        // MainActivity at once.
        Screens.started(again, MainActivity.class);
    }

    @Test
    public void aLoggedInUsersLanguagesGoToTheServer() {
        String id = Session.logIn("languages14@example.com").getId();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LanguageSelectionActivity languages = Screens.nextForResult(splash, LanguageSelectionActivity.class);

        tapLanguage(languages, "Tamil");
        languages.findViewById(R.id.next).performClick();

        // The upload to the server is asynchronous, so the test waits for the screen to finish.
        Wait.until(languages::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(languages).getResultCode());
        assertEquals(Arrays.asList("ta"), Backend.user(id).getContentLanguages());
        assertEquals(Arrays.asList("ta"), AppInstance.getInstance().getLoggedInUser().getContentLanguages());
        // A logged-in user's languages go to the server and the stored user, never to the
        // preference key.
        assertNull(AppInstance.getSharedPreferences().getString("CONTENT_LANGUAGES", null));
    }

    @Test
    public void nextWithoutALanguageAsksForOne() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LanguageSelectionActivity languages = Screens.nextForResult(splash, LanguageSelectionActivity.class);

        // Tapping next with nothing chosen.
        languages.findViewById(R.id.next).performClick();

        // The screen stays open and shows a dialog asking for a language, and nothing is saved.
        assertFalse(languages.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(AppInstance.getSharedPreferences().getString("CONTENT_LANGUAGES", null));
    }

    @Test
    public void theUpdateCheckAsksPlayAndTheAppGoesOnWithoutIt() {
        // Clears earlier logs so only this activity's Play Core entries can match.
        ShadowLog.clear();
        MainActivity activity = Screens.openMain();

        // Play Core's update service answers API_NOT_AVAILABLE (-9) where no Play Store is
        // installed; the check only acts on a successful answer, so nothing is shown.
        Wait.until(() -> ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("onError(-9)")));
        // Gives the update check's callback time to show anything before asserting that nothing
        // appeared.
        Wait.run(300);
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(5, Screens.mainTabs(activity).getTabCount());
    }

    @Test
    public void helpAndLegalRowsOfTheDrawer() {
        Session.logIn("carl@example.com");
        MainActivity activity = Screens.openMain();
        Screens.tapTab(activity, 4);
        // Opens the drawer and idles the looper so its rows take clicks.
        activity.findViewById(R.id.menu_btn).performClick();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.layout_support).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, so the test unwraps it first.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mailto scheme-specific part is the address plus an optional query; splitting at "?"
        // keeps only the address.
        assertEquals("support@shortclips.example", Uri.parse(mail.getDataString()).getSchemeSpecificPart().split("\\?")[0]);

        activity.findViewById(R.id.layout_privacy_policy).performClick();
        // getNextStartedActivity removes the intent it returns, so each following check reads the
        // intent of its own row.
        assertEquals("https://www.app-site.example/privacy_policy.html?", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.layout_terms).performClick();
        assertEquals("https://www.app-site.example/terms_conditions.html?", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.layout_instagram_connect).performClick();
        assertEquals("https://www.instagram.com/example_account", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** Taps a language's row; the row then shows it chosen. */
    private static void tapLanguage(LanguageSelectionActivity activity, String name) {
        // After the tap, a short run lets the adapter rebind before the check.
        row(activity, name).performClick();
        Wait.run(100);
        // The row is found again, since rebinding may have put the item in a different view.
        assertEquals(View.VISIBLE, row(activity, name).findViewById(R.id.selected).getVisibility());
    }

    private static View row(LanguageSelectionActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_languages);
        // Only laid-out children are searched, so the language must be on screen to be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_lang)).getText())) {
                return row;
            }
        }
        // Fails the test with the missing language's name.
        throw new AssertionError("no row " + name);
    }
}
