package com.brirorio.shortvideo.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.EditorActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.RecordVideoActivity;
import com.brirorio.shortvideo.fragments.ChooseVideoTypeFragment;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.view.CameraRecordGLSurfaceView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class RecordVideoTest {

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
        Phone.makeSurface(camera, camera, 720, 1280);
    }

    private void tapRecord() {
        recorder.findViewById(R.id.recordButton).performClick();
    }

    private void startRecording() {
        tapRecord();
        Phone.pass(0.2);
        waitForRecordButton(R.drawable.ic_pause_white);
    }

    /** Until the record button shows the icon (pause while recording, record otherwise). */
    private void waitForRecordButton(int icon) {
        ImageView record = recorder.findViewById(R.id.recordButton);
        Wait.until(() -> shadowOf(record.getDrawable()).getCreatedFromResId() == icon);
    }

    private Intent editorIntent() {
        Wait.until(() -> shadowOf(recorder).peekNextStartedActivity() != null);
        Intent editor = shadowOf(recorder).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    @Test
    public void recordsWithTimerSpeedAndPauseThenOpensTheEditorOnTheSegment() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).getCustomView().performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ChooseVideoTypeFragment.class.getSimpleName());
        sheet.requireDialog().findViewById(R.id.layout_record).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), intent.getComponent().getClassName());
        open(intent);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        recorder.findViewById(R.id.layout_switch_camera).performClick();
        Wait.until(() -> ShadowCamera.getLastOpenedCameraId() == 0);

        // 2x speed: each second recorded makes two seconds of video; a 2 s countdown first.
        recorder.findViewById(R.id.layout_speed).performClick();
        recorder.findViewById(R.id.layout_speed_2).performClick();
        ((SeekBar) recorder.findViewById(R.id.timerSeekBar)).setProgress(2);
        tapRecord();
        Phone.pass(1.9);
        assertFalse(camera.isRecording());
        Phone.pass(0.3);
        waitForRecordButton(R.drawable.ic_pause_white);
        Phone.pass(2);
        tapRecord();
        waitForRecordButton(R.drawable.ic_record_white);
        assertTrue(camera.isRecordingPaused());
        Phone.pass(3);
        tapRecord();
        waitForRecordButton(R.drawable.ic_pause_white);
        Phone.pass(2);
        View save = recorder.findViewById(R.id.layout_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();

        List<String> segments = editorIntent().getStringArrayListExtra("file_paths");
        assertEquals(1, segments.size());
        Map<String, String> clip = Media.probe(new File(segments.get(0)));
        assertEquals(8.0, Double.parseDouble(clip.get("duration")), 0.3);
        assertEquals("720", clip.get("width"));
        assertEquals("1280", clip.get("height"));
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void tooShortPausesAndSavesAreRefusedAndResetDropsTheSegment() throws Exception {
        open(new Intent());
        startRecording();
        Phone.pass(1);
        tapRecord();
        assertEquals("Please record a longer video first", ShadowToast.getTextOfLatestToast());
        Phone.pass(3);
        assertTrue(camera.isRecording());
        assertFalse(camera.isRecordingPaused());

        recorder.findViewById(R.id.reset).performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        Wait.until(() -> !camera.isRecording() && recorder.findViewById(R.id.recordButton).isEnabled()
                && mp4s().length == 0);
        View save = recorder.findViewById(R.id.layout_save);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Record at least 7 seconds", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recorder).getNextStartedActivity());
    }

    @Test
    public void recordingStopsByItselfAtThirtySecondsAndTheSegmentGoesToTheEditor() throws Exception {
        open(new Intent().putExtra("tag_id", "t-dance"));
        startRecording();
        Phone.pass(30);
        View record = recorder.findViewById(R.id.recordButton);
        Wait.until(() -> !record.isEnabled());
        assertFalse(camera.isRecording());
        recorder.findViewById(R.id.layout_save).performClick();

        Intent editor = editorIntent();
        assertEquals("t-dance", editor.getStringExtra("tag_id"));
        List<String> segments = editor.getStringArrayListExtra("file_paths");
        assertEquals(30.0, Media.durationMs(new File(segments.get(0))) / 1000.0, 0.3);
    }

    private File[] mp4s() {
        return recorder.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".mp4"));
    }
}
