/*
 * Decides at launch whether content languages must be chosen before the main screen. A logged-in
 * user's own language list counts; for a guest, the CONTENT_LANGUAGES preference counts. Either
 * path ends in openMain, which forwards the launch intent and closes the splash.
 */
package com.brirorio.shortvideo.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.models.User;

import org.apache.commons.lang3.StringUtils;

/**
 * The launcher. While no content languages are known it asks for them first
 * (LanguageSelectionActivity returns -1 saved or 0 skipped), then opens MainActivity with the
 * link or notification intent it was started with.
 */
public class SplashActivity extends AppCompatActivity {

    private static final int REQUEST_CONTENT_LANGUAGES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User loggedInUser = AppInstance.getInstance().getLoggedInUser();
        // For a guest, both a missing preference (the null default) and an empty stored string
        // count as unknown, so the picker is shown.
        boolean languagesKnown = loggedInUser != null
                ? !loggedInUser.getContentLanguages().isEmpty()
                : StringUtils.isNotEmpty(AppInstance.getSharedPreferences().getString("CONTENT_LANGUAGES", null));
        if (languagesKnown) {
            openMain();
        } else {
            startActivityForResult(new Intent(this, LanguageSelectionActivity.class), REQUEST_CONTENT_LANGUAGES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result continues to MainActivity, including the user backing out of the picker. The
        // request code is not checked because this activity starts only this one request.
        openMain();
    }

    private void openMain() {
        // Action, data and extras are all copied, so MainActivity still sees the link or
        // notification that launched the app.
        Intent intent = new Intent(this, MainActivity.class)
                .setAction(getIntent().getAction())
                .setData(getIntent().getData())
                .putExtras(getIntent());
        startActivity(intent);
        // finish() takes the splash off the task, so Back from MainActivity does not return to it.
        finish();
    }
}
