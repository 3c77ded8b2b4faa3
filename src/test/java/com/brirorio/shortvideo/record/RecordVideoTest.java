/*
 * Tests RecordVideoActivity under Phone's simulated time, where each Phone.pass step moves both
 * the main looper and RxJava's test clock by 100 ms. The tests cover these cases: camera
 * switching, 2x speed with a countdown, pause and resume, then save to the editor; chosen music,
 * which keeps the segment silent; refusals before 7 s and a reset that deletes the segment; an
 * automatic stop at 30 s; the strength bar's range for effects and filters; and permissions asked
 * one at a time. The open helper builds the screen and gives its camera view a 720x1280 surface
 * before any recording starts.
 */
package com.brirorio.shortvideo.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.EditorActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.RecordVideoActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.view.CameraRecordGLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * PhonePlayer replaces MediaPlayer's shadow so that the playback parameters set on a player can be
 * read back.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = PhonePlayer.class)
public class RecordVideoTest {

    /**
     * Both fields are set by open and are used by the helpers that follow.
     */
    private RecordVideoActivity recorder;
    private CameraRecordGLSurfaceView camera;

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @After
    public void tearDown() {
        Phone.tearDown();
    }

    private void open(Intent intent) throws InterruptedException {
        recorder = Robolectric.buildActivity(RecordVideoActivity.class, intent).setup().get();
        camera = (CameraRecordGLSurfaceView) ((FrameLayout) recorder.findViewById(R.id.wrapView)).getChildAt(0);
        // The 720x1280 size given here is the width and height the first test later finds in the
        // saved segment.
        Phone.makeSurface(camera, camera, 720, 1280);
    }

    private void tapRecord() {
        recorder.findViewById(R.id.recordButton).performClick();
    }

    private void startRecording() {
        tapRecord();
        // Two 100 ms steps pass, then the test waits for the pause icon, which shows recording is
        // under way.
        Phone.pass(0.2);
        waitForRecordButton(R.drawable.ic_pause_white);
    }

    /** Until the record button shows the icon (pause while recording, record otherwise). */
    private void waitForRecordButton(int icon) {
        ImageView record = recorder.findViewById(R.id.recordButton);
        // The check compares the resource id the drawable was created from, so it is the icon that
        // is tested, not the image.
        Wait.until(() -> shadowOf(record.getDrawable()).getCreatedFromResId() == icon);
    }

    @Test
    public void recordsWithTimerSpeedAndPauseThenOpensTheEditorOnTheSegment() throws Exception {
        open(Screens.started(Phone.chooseInRecordTab(R.id.layout_record), RecordVideoActivity.class));
        // Phone.setUp registers the front camera as id 1, so the recorder opens the front camera
        // first; the switch then opens the back camera, id 0.
        Wait.until(() -> ShadowCamera.getLastOpenedCameraId() == 1);
        recorder.findViewById(R.id.layout_switch_camera).performClick();
        Wait.until(() -> ShadowCamera.getLastOpenedCameraId() == 0);

        // 2x speed: each second recorded makes two seconds of video; a 2 s countdown first.
        recorder.findViewById(R.id.layout_speed).performClick();
        recorder.findViewById(R.id.layout_speed_2).performClick();
        ((SeekBar) recorder.findViewById(R.id.timerSeekBar)).setProgress(2);
        // Per the comment above, timer progress 2 is the 2 s countdown that starts with this tap.
        tapRecord();
        Phone.pass(1.9);
        // After 1.9 s (19 steps) the countdown has not finished, so nothing is recording yet.
        assertFalse(camera.isRecording());
        Phone.pass(0.3);
        // 0.3 s more brings the total to 2.2 s, past the countdown.
        waitForRecordButton(R.drawable.ic_pause_white);
        Phone.pass(2);
        tapRecord();
        waitForRecordButton(R.drawable.ic_record_white);
        assertTrue(camera.isRecordingPaused());
        // These 3 s are paused and must not appear in the clip; the 2 s before and 2 s after make
        // 4 s recorded.
        Phone.pass(3);
        tapRecord();
        waitForRecordButton(R.drawable.ic_pause_white);
        Phone.pass(2);
        View save = recorder.findViewById(R.id.layout_save);
        // Save is visible once the recorded time is long enough.
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();

        List<String> segments = Screens.started(recorder, EditorActivity.class).getStringArrayListExtra("file_paths");
        // There is only one segment despite the pause, so resuming adds to the same file.
        assertEquals(1, segments.size());
        Map<String, String> clip = Media.probe(new File(segments.get(0)));
        // 4 s recorded at 2x, the 3 s paused left out (give or take the frames Robolectric draws
        // while the test waits for the GL thread, each of which lets time pass).
        assertEquals(8.0, Double.parseDouble(clip.get("duration")), 1.0);
        assertEquals("720", clip.get("width"));
        assertEquals("1280", clip.get("height"));
        assertEquals("video,audio", clip.get("codec_type"));
        // The recorder finishes itself after handing the segment to the editor.
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void withMusicChosenTheEditorGetsTheMusic() throws Exception {
        // The music is made as a 12 s file in the cache directory, and the player is set up so it
        // can play it.
        File music = Media.video(new File(AppInstance.getInstance().getCacheDir(), "song.mp4"), 12, "16x16", true);
        Media.usePlayer();
        MainActivity main = Screens.openMain();
        // The null arguments leave every option except the music unset.
        main.startRecordAction(null, music, null);
        open(Screens.started(main, RecordVideoActivity.class));
        startRecording();
        // 8 s is past the 7 s minimum, so save is accepted.
        Phone.pass(8);
        recorder.findViewById(R.id.layout_save).performClick();

        // The microphone stays off: the segment has no sound, the editor gets the music.
        Intent editor = Screens.started(recorder, EditorActivity.class);
        assertEquals(music.getAbsolutePath(), editor.getStringExtra("audio_path"));
        // codec_type is only "video": the segment has no audio stream.
        assertEquals("video", Media.probe(new File(editor.getStringArrayListExtra("file_paths").get(0))).get("codec_type"));
    }

    @Test
    public void tooShortPausesAndSavesAreRefusedAndResetDropsTheSegment() throws Exception {
        // An empty intent gives the recorder no music, tag or other extras.
        open(new Intent());
        startRecording();
        Phone.pass(1);
        // After only 1 s, the pause tap is refused with a toast.
        tapRecord();
        assertEquals("Please record a longer video first", ShadowToast.getTextOfLatestToast());
        // Past the minimum length: the reset segment must not count towards it.
        Phone.pass(7);
        // The refused tap left recording on and did not pause it.
        assertTrue(camera.isRecording());
        assertFalse(camera.isRecordingPaused());

        recorder.findViewById(R.id.reset).performClick();
        // The reset asks for confirmation; the positive button of its MaterialDialog confirms it.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        // The test waits for the GL thread to finish the stop before checking the recording state
        // and files.
        Phone.settle(camera);
        assertFalse(camera.isRecording());
        // No .mp4 is left in the external files directory, so the reset segment was deleted.
        assertEquals(0, mp4s().length);
        View save = recorder.findViewById(R.id.layout_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        ShadowLooper.idleMainLooper();
        // Saving after the reset is refused, so the time recorded before it no longer counts.
        assertEquals("Record at least 7 seconds", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recorder).getNextStartedActivity());
    }

    @Test
    public void recordingStopsByItselfAtThirtySecondsAndTheSegmentGoesToTheEditor() throws Exception {
        // tag_id is set so the test can check that it reaches the editor unchanged.
        open(new Intent().putExtra("tag_id", "t-dance"));
        startRecording();
        Phone.pass(30);
        View record = recorder.findViewById(R.id.recordButton);
        // Thirty seconds of steps pass; the record button then becomes disabled, which marks the
        // automatic stop.
        Wait.until(() -> !record.isEnabled());
        assertFalse(camera.isRecording());
        recorder.findViewById(R.id.layout_save).performClick();

        Intent editor = Screens.started(recorder, EditorActivity.class);
        assertEquals("t-dance", editor.getStringExtra("tag_id"));
        List<String> segments = editor.getStringArrayListExtra("file_paths");
        // The duration in ms is divided by 1000 and must be within 1 s of 30.
        assertEquals(30.0, Media.durationMs(new File(segments.get(0))) / 1000.0, 1.0);
    }

    @Test
    public void choosingAnEffectOrAFilterSetsTheStrengthBarToItsRange() throws Exception {
        open(new Intent());
        RecyclerView list = recorder.findViewById(R.id.rvFilter);
        SeekBar strength = recorder.findViewById(R.id.filterSeekBar);
        recorder.findViewById(R.id.layout_effects).performClick();
        ShadowLooper.idleMainLooper();
        // The list's tag shows which panel it is showing.
        assertEquals("EFFECTS", list.getTag());
        choose(list, recorder.getString(R.string.shimmer));
        // The shimmer effect sets the bar to a range of 0–15 starting at 3; the filter "Sunshine"
        // below sets 0–100 starting at 100.
        assertEquals(15, strength.getMax());
        assertEquals(3, strength.getProgress());

        recorder.findViewById(R.id.layout_filters).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("FILTERS", list.getTag());
        choose(list, "Sunshine");
        assertEquals(100, strength.getMax());
        assertEquals(100, strength.getProgress());
    }

    /** Taps the panel's item of that name. */
    private static void choose(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and then idling lays out that row, so its holder is not
            // null.
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) item.findViewById(R.id.tvFilter)).getText().toString())) {
                // The click goes to the item's image, not to its label.
                item.findViewById(R.id.ivFilter).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // If no item has that label, the test fails with the missing name.
        throw new AssertionError("no " + name);
    }

    @Test
    public void permissionsAreAskedInTurnAndARefusedCameraKeepsTheRecorderShut() {
        // All three permissions start out denied, so the recorder has to ask for each one.
        shadowOf(AppInstance.getInstance()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Phone.chooseInRecordTab(R.id.layout_record);
        // Storage is asked first and on its own, and it is granted.
        answerPermission(main, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Camera is asked next and on its own, and it is refused.
        answerPermission(main, Manifest.permission.CAMERA, false);

        // After the refusal, nothing further is started: no microphone request and no recorder.
        assertNull(shadowOf(main).getNextStartedActivity());
        TextView snackbar = main.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(main.getString(R.string.record_permissions_desc), snackbar.getText().toString());
    }

    /** The system's permission dialog: the asked permission, and the user's answer. */
    private static void answerPermission(MainActivity main, String permission, boolean allow) {
        // Robolectric records the permission request as a started intent, and the asked names are
        // in its REQUEST_PERMISSIONS_NAMES extra.
        Intent dialog = shadowOf(main).getNextStartedActivity();
        String[] asked = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{permission}, asked);
        if (allow) {
            // The permission is granted before the result is delivered, so the app's own check
            // agrees with the answer it receives.
            shadowOf(AppInstance.getInstance()).grantPermissions(permission);
        }
        // The reply carries the same names together with one matching result, either granted or
        // denied.
        shadowOf(main).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        ShadowLooper.idleMainLooper();
    }

    private File[] mp4s() {
        // Only files ending in .mp4 in the external files directory are counted.
        return recorder.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".mp4"));
    }
}
