package com.brirorio.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.brirorio.shortvideo.activities.LanguageSelectionActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.SplashActivity;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherLeadsThroughLanguagesToMainTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent languages = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(LanguageSelectionActivity.class.getName(), languages.getComponent().getClassName());
        shadowOf(splash).receiveResult(languages, Activity.RESULT_CANCELED, null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(notice, WhichButton.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
    }
}
