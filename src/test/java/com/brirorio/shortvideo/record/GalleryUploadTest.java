/*
 * Tests the record tab's "Upload" option: one video is put in a temporary gallery, picked, and
 * followed through to EditorActivity. A 30 s, 240x180 video first opens TrimmerActivity for a
 * result; after Next, the editor gets a 25 s clip at 160x120. A 25.8 s video skips the trimmer and
 * reaches the editor whole, at width 160.
 */
package com.brirorio.shortvideo.record;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.EditorActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.PhoneMedia;
import com.brirorio.shortvideo.testing.ProbedRetriever;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.videoTrimmer.TrimmerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Map;

/**
 * ProbedRetriever is added as a shadow for both tests.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ProbedRetriever.class)
public class GalleryUploadTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so each test's gallery
     * holds only the file it makes.
     */
    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    /**
     * pickFromGallery sets this field, and the tests then read the screens it started.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @After
    public void tearDown() {
        Phone.tearDown();
    }

    /** Record tab, "Upload", and the gallery's one video picked in the picker. */
    private void pickFromGallery(File video) {
        // The file is registered as the phone's media before the picker opens, so the picker lists
        // it at position 0.
        PhoneMedia.install().add(video);
        main = Phone.chooseInRecordTab(R.id.layout_upload);
        assertEquals(1, PhoneMedia.pick(main, 0));
    }

    @Test
    public void aLongVideoIsTrimmedToTwentyFiveSecondsCompressedAndEdited() throws Exception {
        // The test name says the video is 30 s long, which is past the 25 s limit the trimmer's
        // message states.
        File video = Media.video(gallery.newFile("beach.mp4"), 30, "240x180", true);
        pickFromGallery(video);

        // The trimmer is started for a result, so whatever it returns goes to main.
        TrimmerActivity trimmer = Screens.nextForResult(main, TrimmerActivity.class);
        assertEquals("Crop the video to 25 seconds or less", ((TextView) trimmer.findViewById(R.id.tvMessage)).getText().toString());
        Phone.pass(1.1); // Next shows a second after the trimmer opens
        View next = trimmer.findViewById(R.id.nextButton);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // The trimmer's result is delivered to main, which then starts the editor.
        Screens.handBack(main, trimmer);

        Map<String, String> edited = Media.probe(new File(Screens.started(main, EditorActivity.class).getStringArrayListExtra("file_paths").get(0)));
        // A tolerance of 0.2 puts the edited clip at 24.8 to 25.2 s.
        assertEquals(25.0, Double.parseDouble(edited.get("duration")), 0.2);
        // 240x180 scaled by two thirds is 160x120, so the 4:3 shape is kept.
        assertEquals("160", edited.get("width"));
        assertEquals("120", edited.get("height"));
    }

    @Test
    public void aVideoWithinTwentySixSecondsIsCompressedWholeWithoutTheTrimmer() throws Exception {
        // At 25.8 s the video is just under the 26 s in the test's name, so no trimmer is
        // expected.
        pickFromGallery(Media.video(gallery.newFile("walk.mp4"), 25.8, "240x180", true));

        Map<String, String> edited = Media.probe(new File(Screens.started(main, EditorActivity.class).getStringArrayListExtra("file_paths").get(0)));
        // The duration is unchanged within 0.2 s, so nothing was cut.
        assertEquals(25.8, Double.parseDouble(edited.get("duration")), 0.2);
        // The width still drops from 240 to 160, so the whole video is compressed too.
        assertEquals("160", edited.get("width"));
    }
}
