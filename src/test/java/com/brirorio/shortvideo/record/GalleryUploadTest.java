package com.brirorio.shortvideo.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.EditorActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.fragments.ChooseVideoTypeFragment;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.videoTrimmer.TrimmerActivity;
import com.google.android.material.tabs.TabLayout;
import com.lassi.presentation.builder.LassiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;

@RunWith(AppTestRunner.class)
@Config(shadows = FfprobeRetriever.class)
public class GalleryUploadTest {

    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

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
        GalleryMediaStore.install().add(video);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).getCustomView().performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ChooseVideoTypeFragment.class.getSimpleName());
        sheet.requireDialog().findViewById(R.id.layout_upload).performClick();
        ShadowLooper.idleMainLooper();
        Activity lassi = open(LassiActivity.class);
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) lassi.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        handBack(lassi);
    }

    /** Starts the activity the main screen asked a result of. */
    private <T extends Activity> T open(Class<T> type) {
        ShadowActivity.IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** The finished activity's result goes back to the main screen. */
    private void handBack(Activity from) {
        assertTrue(from.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private Intent editorIntent() {
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    @Test
    public void aLongVideoIsTrimmedToTwentyFiveSecondsCompressedAndEdited() throws Exception {
        File video = Media.video(gallery.newFile("beach.mp4"), 30, "240x180");
        pickFromGallery(video);

        TrimmerActivity trimmer = open(TrimmerActivity.class);
        assertEquals("Crop the video to 25 seconds or less", ((TextView) trimmer.findViewById(R.id.tvMessage)).getText().toString());
        Phone.pass(1.1); // Next shows a second after the trimmer opens
        View next = trimmer.findViewById(R.id.nextButton);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        handBack(trimmer);

        Map<String, String> edited = Media.probe(new File(editorIntent().getStringArrayListExtra("file_paths").get(0)));
        assertEquals(25.0, Double.parseDouble(edited.get("duration")), 0.2);
        assertEquals("160", edited.get("width"));
        assertEquals("120", edited.get("height"));
    }

    @Test
    public void aVideoWithinTwentySixSecondsIsCompressedWholeWithoutTheTrimmer() throws Exception {
        pickFromGallery(Media.video(gallery.newFile("walk.mp4"), 25.8, "240x180"));

        Map<String, String> edited = Media.probe(new File(editorIntent().getStringArrayListExtra("file_paths").get(0)));
        assertEquals(25.8, Double.parseDouble(edited.get("duration")), 0.2);
        assertEquals("160", edited.get("width"));
    }
}
