/*
 * Exercises grabbing sound while another app plays, through three paths: the floating overlay, the
 * foreground notification's actions when overlay drawing is refused, and closing the service
 * before any recording. Robolectric never runs a started service by itself, so each test takes the
 * start intent and builds GrabMusicService from it with a start id. The tests count the user's
 * saved audios in DbHelper first, then wait for exactly one more row or check that none was added.
 * Rows left by other tests therefore do not matter. MicRecorder writes a tone of
 * MicRecorder.SECONDS when recording stops, which is what makes the saved file's length
 * predictable.
 */
package com.brirorio.shortvideo.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.RecordVideoActivity;
import com.brirorio.shortvideo.activities.SoundListActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.ChooseAndCropAudioFragment;
import com.brirorio.shortvideo.fragments.GrabbedSoundFragment;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.service.GrabMusicService;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.ProbedRetriever;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Storage;
import com.brirorio.shortvideo.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

/** Grabbing music playing on the phone, from the drawer's "Grabbed music" to the recorder. */
@RunWith(AppTestRunner.class)
@Config(shadows = {MicRecorder.class, ProbedRetriever.class})
public class GrabMusicTest {

    @Before
    public void phone() {
        Storage.ready();
        // Each path records from the microphone, so RECORD_AUDIO is granted before every test.
        shadowOf(AppInstance.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void grabbedMusicIsSavedListedAndGoesToTheRecorder() {
        // With overlay drawing allowed, the service puts up its floating control instead of
        // sending the user to the overlay settings, as the second test does.
        ShadowSettings.setCanDrawOverlays(true);
        // CAMERA is granted only here, the one test that ends by starting the recorder.
        shadowOf(AppInstance.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        Session.logIn("carl@example.com");
        MainActivity main = Screens.openMain();
        main.findViewById(R.id.layout_grabbed_music).performClick();
        // The sound list is built from the intent the main screen started, so it receives the
        // extras the drawer item sent.
        ActivityController<SoundListActivity> controller =
                Robolectric.buildActivity(SoundListActivity.class, Screens.started(main, SoundListActivity.class)).setup();
        SoundListActivity sounds = controller.get();
        // The baseline: the grab below must add exactly one saved audio.
        int saved = DbHelper.getInstance().getUserSavedAudios().size();

        // "Grab" → proceed: the service starts and the user leaves for the app playing music.
        sounds.findViewById(R.id.grab_btn).performClick();
        // The positive button of the latest dialog is the grab confirmation's "proceed".
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        Intent start = shadowOf(sounds).getNextStartedService();
        // Pausing and stopping the activity plays the user leaving the app; restart().resume()
        // below brings it back.
        controller.pause().stop();
        ServiceController<GrabMusicService> service = Robolectric.buildService(GrabMusicService.class, start).create().startCommand(0, 1);
        // The window manager shadow lists every view added as an overlay; the last one is taken as
        // the service's floating control.
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(
                AppInstance.getInstance().getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView startStop = overlays.get(overlays.size() - 1).findViewById(R.id.stopBtn);
        // The same view toggles: the first click starts recording and the second stops it, and
        // MicRecorder writes its tone on that stop.
        startStop.performClick();
        startStop.performClick();
        // The save runs after the click returns, so the count is polled rather than read once.
        Wait.until(() -> DbHelper.getInstance().getUserSavedAudios().size() == saved + 1);
        // Once the grab is saved, the service must stop itself; nothing else stops it here.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Back in the app: the Grabbed tab lists it; choosing it crops it and opens the recorder.
        controller.restart().resume();
        RecyclerView grabbed = Screens.fragment(sounds, GrabbedSoundFragment.class).getView().findViewById(R.id.songview);
        // Laying out the list creates its row views, without which getChildAt would return null.
        Screens.layout(grabbed);
        assertEquals(saved + 1, grabbed.getAdapter().getItemCount());
        // Grabs made by this class are all MicRecorder's tone, so the duration check below holds
        // for whichever grab sits in row 0.
        grabbed.getChildAt(0).findViewById(R.id.done).performClick();
        Screens.shownFragment(sounds, ChooseAndCropAudioFragment.class).getView().findViewById(R.id.done_btn).performClick();
        Wait.until(sounds::isFinishing);
        Intent recorder = Screens.started(sounds, RecordVideoActivity.class);
        // The tone lasts 3 s, so the file handed to the recorder must be 3000 ms give or take 300,
        // i.e. the crop kept the whole grab.
        assertEquals(MicRecorder.SECONDS * 1000, Media.durationMs(new File(recorder.getStringExtra("SELECTED_AUDIO_PATH"))), 300);
        // The whole grab is kept for the post as the complete audio file.
        assertTrue(AppInstance.getInstance().getSelectedCompleteAudioFile().exists());
    }

    /** The notification action of that title, sent as the user taps it; gives the intent it starts. */
    private static Intent tap(GrabMusicService service, int title) throws Exception {
        // The actions are read from the last notification the service put in the foreground, so
        // they reflect its current state (start, stop, close).
        Notification notification = shadowOf(service).getLastForegroundNotification();
        for (Notification.Action action : notification.actions) {
            // action.title is a CharSequence, hence contentEquals rather than equals against the
            // resource string.
            if (service.getString(title).contentEquals(action.title)) {
                // Every action that is tapped must carry an immutable PendingIntent.
                assertTrue(shadowOf(action.actionIntent).isImmutable());
                // Sending the PendingIntent records the service start it causes, which the next
                // line takes off the queue.
                action.actionIntent.send();
                return shadowOf(service).getNextStartedService();
            }
        }
        // A missing action fails the test and names the title that was not found.
        throw new AssertionError("no action " + service.getString(title));
    }

    @Test
    public void withoutOverlayTheNotificationStartsAndStopsTheGrab() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        SoundListActivity sounds = Robolectric.buildActivity(SoundListActivity.class).setup().get();
        int saved = DbHelper.getInstance().getUserSavedAudios().size();
        sounds.findViewById(R.id.grab_btn).performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        // The overlay settings open; the user comes back without allowing it.
        ShadowActivity.IntentForResult settings = shadowOf(sounds).getNextStartedActivityForResult();
        // Refusing overlays must lead to the overlay permission screen, started for a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The service is still started after a cancelled result, which is what the next line
        // takes.
        shadowOf(sounds).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ServiceController<GrabMusicService> service = Robolectric.buildService(GrabMusicService.class,
                shadowOf(sounds).getNextStartedService()).create().startCommand(0, 1);
        // The notification path is proven by the foreground notification being posted on this
        // channel.
        assertEquals("CMN_GRAB_MUSIC_NOTIFICATION", shadowOf(service.get()).getLastForegroundNotification().getChannelId());

        // The system hands each tapped action to the service (the recording's clock ticks on the
        // main looper until it stops, so the looper is not run in between).
        service.get().onStartCommand(tap(service.get(), R.string.start), 0, 2);
        // Start ids 2 and 3 follow the 1 used for the first command, as the system would number
        // them.
        service.get().onStartCommand(tap(service.get(), R.string.stop), 0, 3);
        // Saving is asynchronous here too, so the count is polled.
        Wait.until(() -> DbHelper.getInstance().getUserSavedAudios().size() == saved + 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void closingBeforeRecordingSavesNothing() throws Exception {
        int saved = DbHelper.getInstance().getUserSavedAudios().size();
        // Built directly from an intent carrying the start action, with no screen involved.
        ServiceController<GrabMusicService> service = Robolectric.buildService(GrabMusicService.class,
                new Intent(AppInstance.getInstance(), GrabMusicService.class).setAction("ACTION_START_FOREGROUND_SERVICE"))
                .create().startCommand(0, 1);
        // withIntent replaces the intent for the next startCommand, so the close action reaches
        // the service as start id 2.
        service.withIntent(tap(service.get(), R.string.close)).startCommand(0, 2);
        // Running the main looper lets posted work finish before the service's stopped state and
        // the count are read.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Closing before any recording must leave the count unchanged.
        assertEquals(saved, DbHelper.getInstance().getUserSavedAudios().size());
    }
}
