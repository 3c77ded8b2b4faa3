/*
 * Tests JoinVideosActivity, whose list ends in an add row. Each add opens GalleryVideosActivity
 * for a result over two gallery videos: one.mp4 (4 s) and two.mp4 (3 s). Saving two clips gives
 * the editor one joined 7 s file. Saving with no clips shows a toast and starts nothing. If only
 * one clip is left after a removal, its own path goes to the editor. The fields join and clips are
 * set by each test before the helpers use them.
 */
package com.brirorio.shortvideo.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.EditorActivity;
import com.brirorio.shortvideo.activities.GalleryVideosActivity;
import com.brirorio.shortvideo.activities.JoinVideosActivity;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.PhoneMedia;
import com.brirorio.shortvideo.testing.ProbedRetriever;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * ProbedRetriever is added as a shadow for both tests.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ProbedRetriever.class)
public class MergeVideosTest {

    @Rule
    public TemporaryFolder gallery = new TemporaryFolder();

    private JoinVideosActivity join;
    private RecyclerView clips;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        // Both files are added in order, so grid position 0 is one.mp4 and position 1 is two.mp4;
        // the second test relies on this.
        PhoneMedia.install()
                .add(Media.video(gallery.newFile("one.mp4"), 4, "160x120", true))
                .add(Media.video(gallery.newFile("two.mp4"), 3, "160x120", true));
    }

    @After
    public void tearDown() {
        Phone.tearDown();
    }

    private void tap(int position, int view) {
        // RecyclerView returns null for a row that is not laid out, so the position must be on
        // screen. Idling afterwards runs the work the click posted.
        clips.findViewHolderForAdapterPosition(position).itemView.findViewById(view).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The add slot (the last row), then the gallery's video at that position. */
    private void addClip(int galleryPosition) {
        // The add row is always last: with no clips the count is 1 and index 0 is tapped; after
        // one clip, index 1 is tapped.
        tap(clips.getAdapter().getItemCount() - 1, R.id.ivVideoAction);
        GalleryVideosActivity picker = Screens.nextForResult(join, GalleryVideosActivity.class);
        RecyclerView grid = picker.findViewById(R.id.recylerview);
        // The wait lasts until the picker lists both gallery videos and the wanted row is bound,
        // since its holder is null before then.
        Wait.until(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(galleryPosition) != null);
        grid.findViewHolderForAdapterPosition(galleryPosition).itemView.performClick();
        // The picker's result goes back to join, which adds the clip above the add row.
        Screens.handBack(join, picker);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoGalleryClipsAreJoinedAndTheResultIsEdited() {
        join = Screens.next(Phone.chooseInRecordTab(R.id.layout_merge), JoinVideosActivity.class);
        clips = join.findViewById(R.id.rvVideos);

        addClip(0);
        addClip(1);
        // Three rows means two clips plus the add row.
        assertEquals(3, clips.getAdapter().getItemCount());
        join.findViewById(R.id.imgSave).performClick();

        List<String> files = Screens.started(join, EditorActivity.class).getStringArrayListExtra("file_paths");
        // 4 s plus 3 s gives 7000 ms, with a tolerance of 200 ms.
        assertEquals(7000, Media.durationMs(new File(files.get(0))), 200);
    }

    @Test
    public void nothingToSaveWithoutClipsAndARemovedClipIsLeftOut() throws Exception {
        // The activity is built directly, so it is not reached from the main screen.
        join = Robolectric.buildActivity(JoinVideosActivity.class).setup().get();
        clips = join.findViewById(R.id.rvVideos);
        // At this point the list holds only the add row.
        join.findViewById(R.id.imgSave).performClick();
        assertEquals("Select a video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(join).getNextStartedActivity());

        addClip(0);
        addClip(1);
        // On a clip row, the same ivVideoAction view removes the clip (on the add row it opens the
        // picker). Row 0 is one.mp4.
        tap(0, R.id.ivVideoAction);
        // Two rows are left: two.mp4 and the add row.
        assertEquals(2, clips.getAdapter().getItemCount());
        join.findViewById(R.id.imgSave).performClick();

        // One clip left: the editor gets it as it is.
        assertEquals(new File(gallery.getRoot(), "two.mp4").getAbsolutePath(),
                Screens.started(join, EditorActivity.class).getStringArrayListExtra("file_paths").get(0));
    }
}
