/*
 * Drives the sound picker that the recorder opens for a result. It covers choosing from another
 * category, reopening, previews, cutting a local file, search and favourites, and it checks two
 * failures: an empty cached download and a crop that cannot run. Every test starts with
 * openFromRecorder, which keeps the recorder in a field that cropAndReturn then uses to hand the
 * picker's result back, so that call must come first. rows() is the shared wait-then-layout step
 * before any row is read by position. Titles and ids such as "Sunny Beat" and "a-sunny" come from
 * the server the tests share, and the assertions expect that data.
 */
package com.brirorio.shortvideo.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.RecordVideoActivity;
import com.brirorio.shortvideo.activities.SoundListActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.ChooseAndCropAudioFragment;
import com.brirorio.shortvideo.fragments.DiscoverSoundFragment;
import com.brirorio.shortvideo.fragments.FavoriteSoundFragment;
import com.brirorio.shortvideo.fragments.SoundSearchFragment;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.request.GetUserAudioRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.PhoneMedia;
import com.brirorio.shortvideo.testing.ProbedRetriever;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Storage;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.utils.Utilities;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Picking a sound for the recording: from the recorder's "music" to the sound coming back cropped. */
@RunWith(AppTestRunner.class)
@Config(shadows = ProbedRetriever.class)
public class PickSoundTest {

    /**
     * Set by openFromRecorder and read by cropAndReturn; null until a test opens the picker.
     */
    private RecordVideoActivity recorder;

    @Before
    public void storageReady() {
        Storage.ready();
    }

    /** The recorder's music button opens the sound picker for result. */
    private SoundListActivity openFromRecorder() {
        recorder = Robolectric.buildActivity(RecordVideoActivity.class).setup().get();
        recorder.findViewById(R.id.layout_audio).performClick();
        // peek leaves the start queued, so Screens.nextForResult can still take it and build the
        // picker.
        assertEquals(342, shadowOf(recorder).peekNextStartedActivityForResult().requestCode);
        return Screens.nextForResult(recorder, SoundListActivity.class);
    }

    /**
     * Lists fill asynchronously, so this waits for at least one item, then lays the list out so
     * its children exist.
     */
    private static RecyclerView rows(View page, int listId) {
        RecyclerView list = page.findViewById(listId);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Screens.layout(list);
        return list;
    }

    /**
     * row counts laid-out child views, not adapter positions; both are the same only while the
     * list shows its top.
     */
    private static String title(RecyclerView list, int row) {
        return Screens.text(list.getChildAt(row), R.id.soundName);
    }

    /** Taps "done" on the crop sheet and hands the picker's result back to the recorder. */
    private Intent cropAndReturn(SoundListActivity sounds) {
        Screens.shownFragment(sounds, ChooseAndCropAudioFragment.class).getView().findViewById(R.id.done_btn).performClick();
        // Cropping finishes the picker when it completes, so waiting for isFinishing is waiting
        // for the crop.
        Wait.until(sounds::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sounds).getResultCode());
        // The result goes back to the recorder before the extras are read, as it would when the
        // picker closes.
        Screens.handBack(recorder, sounds);
        return shadowOf(sounds).getResultIntent();
    }

    @Test
    public void soundOfAnotherCategoryIsCroppedAndReturnsToTheRecorder() {
        SoundListActivity sounds = openFromRecorder();
        View discover = Screens.fragment(sounds, DiscoverSoundFragment.class).getView();
        RecyclerView categories = rows(discover, R.id.categoryview);
        RecyclerView songs = rows(discover, R.id.songview);
        assertEquals("Sunny Beat", title(songs, 0));
        // The second category card; the wait below expects that category to hold exactly 2 songs.
        categories.getChildAt(1).findViewById(R.id.cardView).performClick();
        Wait.until(() -> songs.getAdapter().getItemCount() == 2);
        // The adapter changed, so the rows are laid out again before reading row 0.
        Screens.layout(songs);
        assertEquals("Night Drive", title(songs, 0));

        songs.getChildAt(0).findViewById(R.id.done).performClick();
        Intent result = cropAndReturn(sounds);

        assertEquals("a-night", result.getStringExtra("SELECTED_AUDIO_ID"));
        assertEquals("Night Drive", result.getStringExtra("SELECTED_AUDIO_TITLE"));
        File chosen = new File(result.getStringExtra("SELECTED_AUDIO_PATH"));
        // What the recorder plays and records with.
        assertEquals(chosen, AppInstance.getInstance().getSelectedAudioFile());
        assertEquals("a-night", AppInstance.getInstance().getSelectedAudioId());
        // The cropped file must be about 4000 ms, within 300 ms.
        assertEquals(4000, Media.durationMs(chosen), 300);
    }

    @Test
    public void soundScreenOpenedAgainShowsTheFirstCategorysSongs() {
        SoundListActivity first = openFromRecorder();
        rows(Screens.fragment(first, DiscoverSoundFragment.class).getView(), R.id.songview);
        // The first picker is closed before the recorder opens a new one from the same button.
        first.finish();
        recorder.findViewById(R.id.layout_audio).performClick();
        SoundListActivity again = Screens.nextForResult(recorder, SoundListActivity.class);
        RecyclerView songs = rows(Screens.fragment(again, DiscoverSoundFragment.class).getView(), R.id.songview);
        // A fresh picker starts back on the first category, whose top song is "Sunny Beat", not
        // the one last viewed.
        assertEquals("Sunny Beat", title(songs, 0));
    }

    @Test
    public void tappedSoundPlaysItsPreview() {
        SoundListActivity sounds = openFromRecorder();
        RecyclerView songs = rows(Screens.fragment(sounds, DiscoverSoundFragment.class).getView(), R.id.songview);
        View row = songs.getChildAt(0);
        row.findViewById(R.id.soundName).performClick();
        Wait.until(() -> {
            // Each poll advances the main looper 50 ms so the player's callbacks can run and
            // switch the row to its pause button.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return row.findViewById(R.id.pause_btn).getVisibility() == View.VISIBLE;
        });
        // Once the pause button shows, the loading spinner must be gone.
        assertEquals(View.GONE, row.findViewById(R.id.loading_progress).getVisibility());
    }

    @Test
    public void localFileIsCutFromTheChosenStartToTheRecordingLength() throws Exception {
        // A 40 s tone is placed in the phone's Music folder and added to the media the picker
        // offers.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.m4a");
        Files.createDirectories(song.getParentFile().toPath());
        PhoneMedia.install().add(Media.tone(song, 40));
        SoundListActivity sounds = openFromRecorder();

        sounds.findViewById(R.id.upload_btn).performClick();
        PhoneMedia.pick(sounds, 0);
        View sheet = Screens.shownFragment(sounds, ChooseAndCropAudioFragment.class).getView();
        SeekBar start = sheet.findViewById(R.id.start_seek);
        // The crop window is 30 s here, so the start can only move from 0 to 10 (40 − 30).
        assertEquals(10, start.getMax());
        start.setProgress(5);
        // Starting at 5 gives the range 00:05 to 00:35, the 30 s window shifted by 5.
        assertEquals(sounds.getString(R.string.crop_audio_range, "00:05", "00:35"), ((TextView) sheet.findViewById(R.id.range_text)).getText().toString());
        Intent result = cropAndReturn(sounds);

        // A local file has no server id, so none is returned and none is selected.
        assertFalse(result.hasExtra("SELECTED_AUDIO_ID"));
        assertNull(AppInstance.getInstance().getSelectedAudioId());
        // The name comes from the file name without its extension.
        assertEquals("song", AppInstance.getInstance().getSelectedAudioName());
        // The cut file must last the 30 s window, give or take 300 ms.
        assertEquals(30000, Media.durationMs(new File(result.getStringExtra("SELECTED_AUDIO_PATH"))), 300);
    }

    @Test
    public void searchedSoundIsChosen() {
        SoundListActivity sounds = openFromRecorder();
        sounds.findViewById(R.id.search).performClick();
        View search = sounds.getSupportFragmentManager().findFragmentByTag("SoundSearchFragment").getView();
        // Opening search hides the screen's own search layout.
        assertEquals(View.GONE, sounds.findViewById(R.id.searchLayout).getVisibility());
        ((TextView) search.findViewById(R.id.search_edit)).setText("rain");
        search.findViewById(R.id.search).performClick();
        // Other tests' uploads add sounds to the shared server: the seed's is among those found.
        Screens.row(rows(search, R.id.listview), R.id.soundName, "Lo-fi Rain").findViewById(R.id.done).performClick();
        assertEquals("a-rain", cropAndReturn(sounds).getStringExtra("SELECTED_AUDIO_ID"));
    }

    @Test
    public void favouriteMarkedInDiscoverIsChosenFromFavourites() {
        // A new account, so no other test's favourites count.
        Session.logIn("fan" + System.nanoTime() + "@example.com");
        SoundListActivity sounds = openFromRecorder();
        RecyclerView songs = rows(Screens.fragment(sounds, DiscoverSoundFragment.class).getView(), R.id.songview);
        // Row 0 of discover is "Sunny Beat" ("a-sunny").
        songs.getChildAt(0).findViewById(R.id.fav_btn).performClick();
        // The server's favourite list is polled directly, so the tab below is read only after the
        // server holds the mark.
        Wait.until(() -> favouritesOnServer().contains("a-sunny"));

        ((TabLayout) sounds.findViewById(R.id.groups_tab)).getTabAt(1).select();
        RecyclerView favourites = rows(Screens.fragment(sounds, FavoriteSoundFragment.class).getView(), R.id.songview);
        assertEquals("Sunny Beat", title(favourites, 0));
        View row = favourites.getChildAt(0);
        // A tap on the description plays the preview, as one on the name does.
        row.findViewById(R.id.descriptionTxt).performClick();
        Wait.until(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return row.findViewById(R.id.pause_btn).getVisibility() == View.VISIBLE;
        });
        row.findViewById(R.id.done).performClick();
        assertEquals("a-sunny", cropAndReturn(sounds).getStringExtra("SELECTED_AUDIO_ID"));
    }

    private static List<String> favouritesOnServer() {
        GetUserAudioRequest request = new GetUserAudioRequest();
        // A fresh account has only the one favourite added above, so 10 is enough.
        request.setLimit(10);
        request.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        // blockingFirst waits for the first list the API emits and returns it.
        return Utilities.getAPI().getUserAudioFavorites(request).blockingFirst().stream()
                .map(UserAudio::getDbId).collect(Collectors.toList());
    }

    @Test
    public void brokenDownloadIsRefusedAsAnInvalidFile() throws Exception {
        SoundListActivity sounds = openFromRecorder();
        RecyclerView songs = rows(Screens.fragment(sounds, DiscoverSoundFragment.class).getView(), R.id.songview);
        // A download cut short earlier left an empty file where the sound is kept.
        File kept = new File(AppInstance.getInstance().getExternalFilesDir(null), "Audio/a-sunny.mp4");
        Files.createDirectories(kept.getParentFile().toPath());
        // A zero-byte file sits where "a-sunny" is kept under the app's external files.
        Files.write(kept.toPath(), new byte[0]);

        songs.getChildAt(0).findViewById(R.id.done).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        // Choosing the sound must find that file and show the invalid-file message instead of
        // cropping.
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog(), sounds.getString(R.string.invalid_file)));
        // No crop sheet is shown, and the picker stays open for another choice.
        assertNull(sounds.getSupportFragmentManager().findFragmentByTag("ChooseAndCropAudioFragment"));
        assertFalse(sounds.isFinishing());
    }

    @Test
    public void failedCropSaysSoAndKeepsTheSheet() {
        SoundListActivity sounds = openFromRecorder();
        RecyclerView songs = rows(Screens.fragment(sounds, DiscoverSoundFragment.class).getView(), R.id.songview);
        songs.getChildAt(0).findViewById(R.id.done).performClick();
        View sheet = Screens.shownFragment(sounds, ChooseAndCropAudioFragment.class).getView();
        // The current value is saved so the finally block can put it back for later tests in the
        // same JVM.
        String ffmpeg = System.getProperty("shortvideo.ffmpeg");
        // An ffmpeg path that does not exist makes the crop fail.
        System.setProperty("shortvideo.ffmpeg", "/nonexistent/ffmpeg");
        try {
            sheet.findViewById(R.id.done_btn).performClick();
            Wait.until(() -> ShadowToast.getLatestToast() != null);
        } finally {
            // System.setProperty rejects a null value, so a property that was unset is cleared
            // instead.
            if (ffmpeg == null) {
                System.clearProperty("shortvideo.ffmpeg");
            } else {
                System.setProperty("shortvideo.ffmpeg", ffmpeg);
            }
        }
        assertEquals(sounds.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // After the failure the crop sheet is still attached, so the user can try again.
        assertTrue(sounds.getSupportFragmentManager().findFragmentByTag("ChooseAndCropAudioFragment").isAdded());
        assertFalse(sounds.isFinishing());
    }
}
