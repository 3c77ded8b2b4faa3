/*
 * Tests the duet flow, started from the "Duet" row of a video's action sheet on the main screen.
 * For video "v-run", the tap starts DuetVideoActivity with a downloaded three-second file, and the
 * test records beside that video. The test then waits until the video has played out and checks
 * that EditorActivity gets the duet extras and a segment with both streams. For "v-dance", the
 * sheet stays open, a MaterialDialog appears, no screen starts and no file is written under Audio.
 * Each test is wrapped by Phone.setUp and Phone.tearDown, which install RxJava's test clock and
 * then remove it.
 */
package com.brirorio.shortvideo.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.DuetVideoActivity;
import com.brirorio.shortvideo.activities.EditorActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.VideoActionFragment;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Backend;
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.ProbedRetriever;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.view.DuetGLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * ProbedRetriever is the only shadow added here, and it is in force for every test in the class.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ProbedRetriever.class)
public class DuetTest {

    @Before
    public void setUp() {
        // This gives the app ready storage, a back camera at id 0 and a front camera at id 1, and
        // granted camera and microphone. It also sets a 1 ms frame delay and a TestScheduler as
        // RxJava's computation scheduler, which Phone.pass then advances.
        Phone.setUp();
    }

    @After
    public void tearDown() {
        // Passing null clears the computation scheduler handler, so the TestScheduler from setUp
        // does not carry into later tests.
        Phone.tearDown();
    }

    @Test
    public void duetRecordsBesideTheDownloadedVideoUntilItEndsAndOpensTheEditor() throws Exception {
        MainActivity main = Screens.openMain();
        tapDuet(main, "v-run");
        Intent intent = Screens.started(main, DuetVideoActivity.class);
        // The path comes from the DUET_FILE_PATH extra; the check then expects 3000 ± 100 ms, so
        // the download must be 2.9 to 3.1 s long.
        File duetFile = new File(intent.getStringExtra("DUET_FILE_PATH"));
        assertEquals(3000, Media.durationMs(duetFile), 100);

        // The phone's player knows the downloaded video's length.
        Media.usePlayer();
        // The activity is built from the same intent, so it reads the same DUET_FILE_PATH; setup()
        // takes it through create, start and resume.
        DuetVideoActivity duet = Robolectric.buildActivity(DuetVideoActivity.class, intent).setup().get();
        DuetGLSurfaceView camera = (DuetGLSurfaceView) ((FrameLayout) duet.findViewById(R.id.wrapView)).getChildAt(0);
        // The view is passed twice because it is its own renderer, and its surface callbacks run
        // on its GL thread at 720x1280.
        Phone.makeSurface(camera, camera, 720, 1280);
        // Time is only let pass once the duet player exists; the playback it drives is what ends
        // the recording.
        Wait.until(() -> camera.getPlayer() != null);
        Phone.pass(0.1);

        ImageView record = duet.findViewById(R.id.recordButton);
        record.performClick();
        // pass(0.2) is two 100 ms steps; the pause icon then marks that recording has begun.
        Phone.pass(0.2);
        Wait.until(() -> shadowOf(record.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_white);
        // That is 35 steps, or 3.5 s, which is longer than the 3 s duet video, so playback ends
        // inside this wait.
        Phone.pass(3.5);

        Intent editor = Screens.started(duet, EditorActivity.class);
        assertTrue(editor.getBooleanExtra("IS_DUET", false));
        // The editor's video_path is the downloaded duet file itself, not a copy.
        assertEquals(duetFile.getAbsolutePath(), editor.getStringExtra("video_path"));
        assertEquals("u-anna", editor.getStringExtra("DUET_USER_ID"));
        assertEquals("anna", editor.getStringExtra("DUET_USER_NAME"));
        // The segment lasts as long as the duet video played, with the duet video's sound.
        List<String> segments = editor.getStringArrayListExtra("file_paths");
        Map<String, String> clip = Media.probe(new File(segments.get(0)));
        // A tolerance of 0.6 accepts 2.4 to 3.6 s, which covers the steps passed before and after
        // the video's end.
        assertEquals(3.0, Double.parseDouble(clip.get("duration")), 0.6);
        assertEquals("video,audio", clip.get("codec_type"));
    }

    @Test
    public void aVideoWhoseOwnerTurnedDuetsOffIsNotDownloaded() {
        MainActivity main = Screens.openMain();
        DialogFragment sheet = tapDuet(main, "v-dance");
        // Idling the looper runs the work the tap posted before the sheet's state is checked.
        ShadowLooper.idleMainLooper();
        // The sheet is still attached, so the refused duet did not close it.
        assertTrue(sheet.isAdded());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertNull(shadowOf(main).getNextStartedActivity());
        // The check looks in the app's external files directory at Audio/v-dance.mp4, the place a
        // download of this video would be written.
        assertFalse(new File(AppInstance.getInstance().getExternalFilesDir(null), "Audio/v-dance.mp4").exists());
    }

    /** "Duet" in the video's action sheet, as the feed's forward button shows it. */
    private static DialogFragment tapDuet(MainActivity main, String videoId) {
        // Backend.video supplies the video that the sheet is shown for. The sheet is returned so
        // the caller can check whether it stayed open.
        main.showVideoActionOptions(Backend.video(videoId));
        DialogFragment sheet = Screens.shownFragment(main, VideoActionFragment.class);
        sheet.requireDialog().findViewById(R.id.layout_duet_video).performClick();
        return sheet;
    }
}
