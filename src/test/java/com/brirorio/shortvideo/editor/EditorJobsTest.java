/*
 * Robolectric tests of the video editor's jobs: music, segment joining with undo and redo, crop,
 * speed, voice-over, filter, effect, overlays, and the checks on Next. Each test makes media files
 * with Media in the app's external files directory and opens EditorActivity through Screens. It
 * then drives the child screen and hands its result back to the editor. waitForHistory then polls
 * the DbHelper record until it holds the expected number of file paths. Finally, Media measures
 * the newest file for duration, streams or saturation. The ProbedRetriever shadow applies to every
 * test in the class.
 */
package com.brirorio.shortvideo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.AddVoiceOverActivity;
import com.brirorio.shortvideo.activities.EditorActivity;
import com.brirorio.shortvideo.activities.SoundListActivity;
import com.brirorio.shortvideo.adapter.EffectAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.SingleVideoProcessorFragment;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.ProbedRetriever;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Storage;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.videoTrimmer.TrimmerActivity;

import idv.luchafang.videotrimmer.VideoTrimmerView;
import idv.luchafang.videotrimmer.data.TrimmerDraft;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(AppTestRunner.class)
@Config(shadows = ProbedRetriever.class)
public class EditorJobsTest {

    /**
     * Directory for all inputs and outputs of a test, set again in setUp before each test.
     */
    private File dir;

    @Before
    public void setUp() {
        // Storage is made ready before the external files directory is asked for, and
        // Media.usePlayer is called before any editor opens.
        Storage.ready();
        dir = AppInstance.getInstance().getExternalFilesDir(null);
        Media.usePlayer();
    }

    @Test
    public void musicIsPutUnderTheVideoAndCutAtItsEnd() {
        // A 3 s video with a 5 s sound: the result must carry audio and last 3000 ms within 300,
        // so the sound is cut at the video's end.
        File merged = musicUnder(3, 5);
        assertTrue(Media.probe(merged).get("codec_type").contains("audio"));
        assertEquals(3000, Media.durationMs(merged), 300);
    }

    @Test
    public void aShorterSoundLeavesTheVideoItsLength() {
        // A 12 s video with a 4 s sound must still last 12000 ms within 300.
        assertEquals(12000, Media.durationMs(musicUnder(12, 4)), 300);
    }

    /** A silent clip of videoSeconds with a sound of soundSeconds picked from the editor's music button. */
    private File musicUnder(double videoSeconds, double soundSeconds) {
        // The last argument false makes the clip silent, so any audio stream in the result comes
        // from the chosen sound.
        EditorActivity editor = Screens.openEditor(Media.video(new File(dir, "silent.mp4"), videoSeconds, "160x120", false));
        editor.findViewById(R.id.layoutAudio).performClick();
        SoundListActivity sounds = Screens.nextForResult(editor, SoundListActivity.class);
        sounds.setAudio(Media.tone(new File(dir, "tone.m4a"), soundSeconds), null, false);
        // handBack returns the sound screen's result to the editor, which starts the merge job.
        Screens.handBack(editor, sounds);
        // History entry 0 is the opened clip and entry 1 is the merged output.
        return new File(waitForHistory(editor, 2).get(1));
    }

    @Test
    public void recordedSegmentsAndMusicAreJoinedThenUndoneAndRedone() {
        // Two 2 s segments plus a 3 s tone passed through the audio_path extra. Entry 0 is the
        // join, which must last 4000 ms, and entry 1 must carry audio.
        Intent intent = Screens.editorIntent(Media.video(new File(dir, "seg1.mp4"), 2, "160x120", false),
                Media.video(new File(dir, "seg2.mp4"), 2, "160x120", false));
        intent.putExtra("audio_path", Media.tone(new File(dir, "music.m4a"), 3).getAbsolutePath());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        List<String> history = waitForHistory(editor, 2);
        assertEquals(4000, Media.durationMs(new File(history.get(0))), 300);
        assertTrue(Media.probe(new File(history.get(1))).get("codec_type").contains("audio"));

        String id = processor(editor).getUserVideo().getDbId();
        // Undo moves the saved current index from 1 to 0 and makes redo fully opaque at alpha 1.
        // Redo then moves the index back to 1 and makes undo opaque.
        editor.findViewById(R.id.layoutUndo).performClick();
        assertEquals(0, DbHelper.getInstance().getVideoObject(id).getCurrFileIndex());
        assertEquals(1f, editor.findViewById(R.id.layoutRedo).getAlpha(), 0f);
        editor.findViewById(R.id.layoutRedo).performClick();
        assertEquals(1, DbHelper.getInstance().getVideoObject(id).getCurrFileIndex());
        assertEquals(1f, editor.findViewById(R.id.layoutUndo).getAlpha(), 0f);
    }

    @Test
    public void cropKeepsTheChosenWindow() {
        EditorActivity editor = Screens.openEditor(Media.video(new File(dir, "long.mp4"), 10, "160x120", true));
        editor.findViewById(R.id.layoutCrop).performClick();
        TrimmerActivity trimmer = Screens.nextForResult(editor, TrimmerActivity.class);
        // One second of main-looper time lets the trimmer screen finish loading before a draft is
        // restored into its view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        VideoTrimmerView view = trimmer.findViewById(R.id.videoTrimmerView);
        // The last two values, 2000 and 9000 ms, are the kept window, which is why 7000 ms is
        // expected below.
        view.restoreTrimmer(new TrimmerDraft(trimmer.getIntent().getStringExtra("VideoPath"), 1000, 25000, 2000, 9000));
        ShadowLooper.idleMainLooper();
        trimmer.findViewById(R.id.nextButton).performClick();
        Screens.handBack(editor, trimmer);

        assertEquals(7000, Media.durationMs(new File(waitForHistory(editor, 2).get(1))), 300);
    }

    @Test
    public void speedPlaysTheRangeTwiceAsFast() {
        EditorActivity editor = Screens.openEditor(Media.video(new File(dir, "speed.mp4"), 4, "160x120", true));
        editor.findViewById(R.id.layoutSpeed).performClick();
        EditSpeedActivity speed = Screens.nextForResult(editor, EditSpeedActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The layout_speed_4 option must halve the 4 s clip to 2000 ms.
        speed.findViewById(R.id.layout_speed_4).performClick();
        speed.findViewById(R.id.imgSave).performClick();
        Screens.handBack(editor, speed);

        assertEquals(2000, Media.durationMs(new File(waitForHistory(editor, 2).get(1))), 300);
    }

    @Test
    public void voiceOverSlowsTheRangeDown() {
        EditorActivity editor = Screens.openEditor(Media.video(new File(dir, "voice.mp4"), 2, "160x120", true));
        editor.findViewById(R.id.layout_add_voice_over).performClick();
        AddVoiceOverActivity voice = Screens.nextForResult(editor, AddVoiceOverActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The layout_speed_2 option must double the 2 s clip to 4000 ms.
        voice.findViewById(R.id.layout_speed_2).performClick();
        voice.findViewById(R.id.imgSave).performClick();
        Screens.handBack(editor, voice);

        assertEquals(4000, Media.durationMs(new File(waitForHistory(editor, 2).get(1))), 300);
    }

    @Test
    public void blackAndWhiteFilterTakesTheColourOut() {
        EditorActivity editor = Screens.openEditor(Media.video(new File(dir, "colour.mp4"), 2, "160x120", true));
        editor.findViewById(R.id.layoutFilter).performClick();
        EditFilterActivity filters = Screens.nextForResult(editor, EditFilterActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // "BNW" is the strip name matched against EffectAdapter's list entries.
        addFromStrip(filters, "BNW");
        filters.findViewById(R.id.imgSave).performClick();
        // Saving finishes the screen, and its result is handed back only after that, so the editor
        // receives the filter.
        Wait.until(filters::isFinishing);
        Screens.handBack(editor, filters);

        File out = new File(waitForHistory(editor, 2).get(1));
        // Saturation 0 within 1 means the colour test clip came out grey.
        assertEquals(0, Media.saturation(out), 1);
    }

    @Test
    public void effectIsAppliedOverItsRange() {
        EditorActivity editor = Screens.openEditor(Media.video(new File(dir, "effect.mp4"), 2, "160x120", true));
        editor.findViewById(R.id.layoutEffect).performClick();
        EditEffectsActivity effects = Screens.nextForResult(editor, EditEffectsActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        addFromStrip(effects, effects.getString(R.string.shimmer));
        effects.findViewById(R.id.imgSave).performClick();
        Wait.until(effects::isFinishing);
        // The result string must end with a range from 0 to 2000 ms, the whole 2 s clip, followed
        // by 0.030000.
        assertTrue(shadowOf(effects).getResultIntent().getStringExtra("SELECTED_EFFECTS").endsWith("-0 2000 0.030000"));
        Screens.handBack(editor, effects);
        // Only the new history entry is checked here; the effect's output is not measured.
        waitForHistory(editor, 2);
    }

    @Test
    public void textEmojiAndBrushAreLaidOverTheVideo() {
        EditorActivity editor = Screens.openEditor(Media.video(new File(dir, "text.mp4"), 2, "160x120", true));
        editor.findViewById(R.id.layoutText).performClick();
        EditTextAndStickerActivity overlay = Screens.nextForResult(editor, EditTextAndStickerActivity.class);
        ShadowLooper.idleMainLooper();
        // The text dialog is already open once the looper idles; it is found by its tag, not
        // opened by the test.
        TextEditorDialogFragment textDialog = (TextEditorDialogFragment) overlay.getSupportFragmentManager()
                .findFragmentByTag(TextEditorDialogFragment.TAG);
        ((EditText) textDialog.requireView().findViewById(R.id.add_text_edit_text)).setText("Hello");
        textDialog.requireView().findViewById(R.id.add_text_done_tv).performClick();
        RecyclerView tools = overlay.findViewById(R.id.rvConstraintTools);
        // Tool position 2 opens the emoji sheet and position 3 selects the brush. After the text
        // and one emoji, the editor view holds three children.
        tools.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        EmojiBSFragment emoji = (EmojiBSFragment) overlay.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EmojiBSFragment).findFirst().get();
        GridView grid = emoji.requireView().findViewById(R.id.gridStickerEmoji);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        PhotoEditorView photo = overlay.findViewById(R.id.photoEditorView);
        assertEquals(3, photo.getChildCount());
        tools.findViewHolderForAdapterPosition(3).itemView.performClick();
        View brush = photo.getChildAt(0);
        // A down, move and up sequence on child 0 draws one brush stroke from (10,10) to (60,40).
        brush.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        brush.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        // Undo takes the stroke back, then the emoji; redo puts the emoji back.
        overlay.findViewById(R.id.imgUndo).performClick();
        overlay.findViewById(R.id.imgUndo).performClick();
        assertEquals(2, photo.getChildCount());
        overlay.findViewById(R.id.imgRedo).performClick();
        assertEquals(3, photo.getChildCount());
        overlay.findViewById(R.id.imgSave).performClick();
        Wait.until(overlay::isFinishing);
        // The saved overlay image path is read from the first editor config before the handback,
        // then probed for a video stream.
        String image = AppInstance.getInstance().getEditorConfigs().get(0).getImgPath();
        Screens.handBack(editor, overlay);

        File out = new File(waitForHistory(editor, 2).get(1));
        assertTrue(Media.probe(new File(image)).get("codec_type").contains("video"));
        assertEquals(2000, Media.durationMs(out), 300);

        // Another overlay comes back with storage unmounted: the job has no output and says so.
        editor.findViewById(R.id.layoutText).performClick();
        overlay = Screens.nextForResult(editor, EditTextAndStickerActivity.class);
        overlay.findViewById(R.id.imgSave).performClick();
        Wait.until(overlay::isFinishing);
        // Storage is unmounted after the overlay screen has finished but before the handback, so
        // the editor's job runs without storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Screens.handBack(editor, overlay);
        assertEquals("Video processing failed", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Nothing is left blocking the screen.
        Wait.run(600);
        // After 600 ms the window must no longer carry FLAG_NOT_TOUCHABLE and the progress layout
        // must be GONE.
        assertEquals(0, editor.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(View.GONE, editor.findViewById(R.id.progressLayout).getVisibility());
    }

    @Test
    public void nextRefusesAVideoWithoutSoundOrShorterThanSevenSeconds() {
        // An 8 s clip with no sound: Next shows a dialog, and the fragment count stays at one, so
        // no further screen is added.
        EditorActivity silent = Screens.openEditor(Media.video(new File(dir, "mute.mp4"), 8, "160x120", false));
        silent.findViewById(R.id.nextIV).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, silent.getSupportFragmentManager().getFragments().size());

        // A 3 s clip with sound: the wait for a selected audio file means Next got as far as
        // preparing audio. The back stack must then stay empty, and the toast must name 7 seconds.
        EditorActivity shortClip = Screens.openEditor(Media.video(new File(dir, "short.mp4"), 3, "160x120", true));
        shortClip.findViewById(R.id.nextIV).performClick();
        Wait.until(() -> AppInstance.getInstance().getSelectedAudioFile() != null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, shortClip.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(shortClip.getString(R.string.min_video_recording_time_error, "7"), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the strip entry of that name, then its add button. */
    private static void addFromStrip(Activity screen, String name) {
        RecyclerView strip = screen.findViewById(R.id.rvFilterView);
        EffectAdapter adapter = (EffectAdapter) strip.getAdapter();
        int position = 0;
        // A linear search for the name; a name missing from the list makes get throw once position
        // passes the end.
        while (!name.equals(adapter.getMyFilterList().get(position).getName())) {
            position++;
        }
        // Scrolling binds a view holder at that position; for an unbound position
        // findViewHolderForAdapterPosition returns null.
        strip.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        // ivFilter picks the entry and ivAddFilter then adds it. The looper idles after each tap
        // so each tap takes effect before the next.
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivFilter).performClick();
        ShadowLooper.idleMainLooper();
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivAddFilter).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static SingleVideoProcessorFragment processor(EditorActivity editor) {
        // The processor fragment is looked up by its class's simple name as the tag.
        return (SingleVideoProcessorFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(SingleVideoProcessorFragment.class.getSimpleName());
    }

    /** The edit history as saved in the database, once it holds count files. */
    private static List<String> waitForHistory(EditorActivity editor, int count) {
        String id = processor(editor).getUserVideo().getDbId();
        // Polls until the saved record holds at least count paths. The next assertion then
        // requires the current index to be count - 1, the newest entry.
        Wait.until(() -> DbHelper.getInstance().getVideoObject(id).getFilePaths().size() >= count);
        UserVideo saved = DbHelper.getInstance().getVideoObject(id);
        assertEquals(count - 1, saved.getCurrFileIndex());
        return saved.getFilePaths();
    }
}
