/*
 * Checks what the app does at start and in the background without user input. At start it reads
 * the CDN switch from the server, and it removes the files of an edit that was never finished. In
 * the background it stores a new push token and sends it only for a logged-in user. Results are
 * read from shared preferences and DbHelper. Work that runs asynchronously is polled with Wait,
 * and the main looper is run where the test checks that something did not happen.
 */
package com.brirorio.shortvideo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.service.PushMessagingService;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Storage;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** What the app does by itself at start and in the background: CDN switch, push token, leftovers. */
@RunWith(AppTestRunner.class)
public class HousekeepingTest {

    @Test
    public void startTakesTheCdnSwitchFromTheServer() {
        SharedPreferences prefs = AppInstance.getSharedPreferences();
        // Until the server answers, the stored choice (none yet: the CDN) holds.
        Wait.until(() -> prefs.contains("USE_CLOUD_FRONT"));
        // The default passed is true, so reading false proves a stored false taken from the
        // server.
        assertFalse(prefs.getBoolean("USE_CLOUD_FRONT", true));
        assertFalse(AppInstance.getInstance().isCdnEnabled());
    }

    @Test
    public void newPushTokenIsSentForTheLoggedInUser() throws Exception {
        Session.logIn("carl@example.com");
        PushMessagingService fcm = Robolectric.buildService(PushMessagingService.class).create().get();
        // nanoTime makes the token unique, so a token stored by an earlier test cannot satisfy the
        // checks.
        String token = "push-" + System.nanoTime();
        fcm.onNewToken(token);
        // Marked sent only once the server has taken it (api/user/updateToken).
        Wait.until(() -> AppInstance.getSharedPreferences().getBoolean("sync_gcm_sent", false));
        // The stored token is the one just given, not an earlier one.
        assertEquals(token, AppInstance.getSharedPreferences().getString("sync_gcm", ""));
    }

    @Test
    public void tokenWaitsUnsentWithoutALogIn() throws Exception {
        PushMessagingService fcm = Robolectric.buildService(PushMessagingService.class).create().get();
        fcm.onNewToken("guest-token");
        // Running the main looper lets any posted sending work run before the flag is checked to
        // stay false.
        ShadowLooper.idleMainLooper();
        assertEquals("guest-token", AppInstance.getSharedPreferences().getString("sync_gcm", ""));
        assertFalse(AppInstance.getSharedPreferences().getBoolean("sync_gcm_sent", false));
    }

    @Test
    public void startClearsWhatAnAbandonedEditLeft() throws Exception {
        Storage.ready();
        // The editor keeps each step's file and the record of a video still being made.
        File dir = AppInstance.getInstance().getExternalFilesDir(null);
        File first = new File(dir, "step1.mp4");
        File second = new File(dir, "step2.mp4");
        Files.write(first.toPath(), new byte[]{1});
        Files.write(second.toPath(), new byte[]{2});
        UserVideo editing = new UserVideo();
        editing.setType("USER::VIDEO");
        // TYPE_CREATION marks the video as still being made.
        editing.setStatus(Constants.VideoType.TYPE_CREATION.getType());
        editing.setFilePaths(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()));
        editing.setFilePath(second.getAbsolutePath());
        DbHelper.getInstance().updateVideoObject(editing);
        DbHelper.getInstance().saveUserVideo(editing);
        // Exactly one unfinished video is recorded before the app starts.
        assertEquals(1, DbHelper.getInstance().getUnusedVideoObjects().size());

        Screens.openMain();
        // Opening the main screen starts the cleanup, which runs asynchronously, so the list is
        // polled until it is empty.
        Wait.until(() -> DbHelper.getInstance().getUnusedVideoObjects().isEmpty());
        // The earlier step's file is deleted while the one set as the video's current filePath is
        // kept.
        assertFalse(first.exists());
        assertTrue(second.exists());
    }
}
