package com.brirorio.shortvideo.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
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
import com.brirorio.shortvideo.fragments.GrabbedSoundFragment;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.service.GrabMusicService;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

/** Grabbing music playing on the phone, from the drawer's "Grabbed music" to the recorder. */
@RunWith(AppTestRunner.class)
@Config(shadows = {MicRecorder.class, ProbingRetriever.class})
public class GrabMusicTest {

    @Test
    public void grabbedMusicIsSavedListedAndGoesToTheRecorder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(AppInstance.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Session.logIn("carl@example.com");
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_grabbed_music).performClick();
        ActivityController<SoundListActivity> controller =
                Robolectric.buildActivity(SoundListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SoundListActivity sounds = controller.get();
        int saved = DbHelper.getInstance().getUserSavedAudios().size();

        // "Grab" → proceed: the service starts and the user leaves for the app playing music.
        sounds.findViewById(R.id.grab_btn).performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        Intent start = shadowOf(sounds).getNextStartedService();
        controller.pause().stop();
        ServiceController<GrabMusicService> service = Robolectric.buildService(GrabMusicService.class, start).create().startCommand(0, 1);
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(
                AppInstance.getInstance().getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView startStop = overlays.get(overlays.size() - 1).findViewById(R.id.stopBtn);
        startStop.performClick();
        startStop.performClick();
        Wait.until(() -> DbHelper.getInstance().getUserSavedAudios().size() == saved + 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Back in the app: the Grabbed tab lists it; choosing it crops it and opens the recorder.
        controller.restart().resume();
        RecyclerView grabbed = Sounds.tab(sounds, GrabbedSoundFragment.class).getView().findViewById(R.id.songview);
        Sounds.layout(grabbed);
        assertEquals(saved + 1, grabbed.getAdapter().getItemCount());
        grabbed.getChildAt(0).findViewById(R.id.done).performClick();
        Sounds.cropSheet(sounds).findViewById(R.id.done_btn).performClick();
        Wait.until(sounds::isFinishing);
        Intent recorder = shadowOf(sounds).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals(MicRecorder.SECONDS * 1000, Media.durationMs(new File(recorder.getStringExtra("SELECTED_AUDIO_PATH"))), 300);
    }
}
