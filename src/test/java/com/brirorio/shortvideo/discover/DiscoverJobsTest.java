/*
 * Exercises the Discover tab and the screens it leads to, using the shared test server and the
 * Screens and Wait helpers. openDiscover waits until all six Discover rows have items; each test
 * then clicks a row, a "view all" button, search or a banner, picks up the started activity with
 * Screens.next, polls with runUntil until its list fills, and checks titles, counts and the extras
 * passed on. The sound tests confirm favourites through the API and go through
 * ChooseAndCropAudioFragment to the recorder's start intent. ProbedRetriever is installed as a
 * Robolectric shadow for every test here.
 */
package com.brirorio.shortvideo.discover;

import static com.brirorio.shortvideo.testing.Screens.next;
import static com.brirorio.shortvideo.testing.Screens.rows;
import static com.brirorio.shortvideo.testing.Screens.shown;
import static com.brirorio.shortvideo.testing.Screens.started;
import static com.brirorio.shortvideo.testing.Screens.text;
import static com.brirorio.shortvideo.testing.Screens.texts;
import static com.brirorio.shortvideo.testing.Wait.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.RecordVideoActivity;
import com.brirorio.shortvideo.activities.SearchActivity;
import com.brirorio.shortvideo.activities.ShowMusicActivity;
import com.brirorio.shortvideo.activities.ShowTagsActivity;
import com.brirorio.shortvideo.activities.ShowUsersActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.activities.UserProfileActivity;
import com.brirorio.shortvideo.fragments.ChooseAndCropAudioFragment;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.request.GetUserAudioRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.ProbedRetriever;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Storage;
import com.brirorio.shortvideo.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** The discover, search and browse jobs, each from the Discover tab as a user takes it. */
@RunWith(AppTestRunner.class)
@Config(shadows = ProbedRetriever.class)
public class DiscoverJobsTest {

    @Test
    public void discoverShowsTopRowsAndEachViewAll() {
        MainActivity main = openDiscover();
        // containsAll rather than equality, since other tests may add tags to the shared server.
        assertTrue(texts(main, R.id.trendingview, R.id.title).containsAll(List.of("#fun", "#dance")));
        // View counts must be plain integers, because assertDescending parses each with
        // Long.parseLong.
        assertDescending(texts(main, R.id.topviewed, R.id.view_txt));
        assertDescending(texts(main, R.id.toplikedview, R.id.like_txt));
        // The top users row lists both the seeded verified and the seeded unverified user.
        assertTrue(texts(main, R.id.topusersview, R.id.title).containsAll(List.of("Anna Berg", "Carl Diaz")));
        // Other tests may verify users on the shared server: the seed's verified Anna is listed, Carl not.
        assertTrue(texts(main, R.id.topusersverifiedview, R.id.title).contains("Anna Berg"));
        // The unverified seeded user must be missing from the verified row.
        assertFalse(texts(main, R.id.topusersverifiedview, R.id.title).contains("Carl Diaz"));
        assertTrue(texts(main, R.id.songview, R.id.title).contains("Sunny Beat"));

        // Each "view all" (top users, trending and top music: in their own jobs' tests below).
        main.findViewById(R.id.view_all_top_viewed).performClick();
        // Screens.next takes the activity the click started and builds it.
        ShowVideosActivity topViewed = next(main, ShowVideosActivity.class);
        // The full list loads asynchronously; the poll ends once at least one row is shown.
        runUntil(() -> rows(topViewed, R.id.recylerview) > 0);
        assertEquals("Top viewed", text(topViewed, R.id.titleTxt));
        // The full list keeps the same descending order as the Discover row.
        assertDescending(texts(topViewed, R.id.recylerview, R.id.view_txt));

        main.findViewById(R.id.view_all_top_liked).performClick();
        ShowVideosActivity topLiked = next(main, ShowVideosActivity.class);
        runUntil(() -> rows(topLiked, R.id.recylerview) > 0);
        assertEquals("Top liked", text(topLiked, R.id.titleTxt));
        // Like counts are checked the same way as view counts.
        assertDescending(texts(topLiked, R.id.recylerview, R.id.like_txt));

        main.findViewById(R.id.view_all_top_users_verified).performClick();
        ShowUsersActivity verified = next(main, ShowUsersActivity.class);
        runUntil(() -> rows(verified, R.id.recylerview) > 0);
        assertEquals("Top verified users", text(verified, R.id.title_txt));
        assertTrue(texts(verified, R.id.recylerview, R.id.userName).contains("Anna Berg"));
        // The full verified list also leaves out the unverified seeded user.
        assertFalse(texts(verified, R.id.recylerview, R.id.userName).contains("Carl Diaz"));

        // The banner's own button takes part in the challenge: the recorder opens with its tag.
        danceBanner(main).findViewById(R.id.btnAction).performClick();
        // The banner's button starts the recorder with the challenge's tag in tag_id.
        assertEquals("dance", started(main, RecordVideoActivity.class).getStringExtra("tag_id"));
    }

    @Test
    public void searchFindsUsersVideosAndTagsOrSaysNothingFound() {
        MainActivity main = openDiscover();
        main.findViewById(R.id.search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        EditText text = search.findViewById(R.id.search_edit);

        text.setText("anna");
        // Only the text is set and nothing is submitted, so typing alone starts the search.
        runUntil(() -> rows(search, R.id.recylerview) > 0);
        // Other tests' users on the shared server may match too: the seed's Anna is found.
        row(search, R.id.recylerview, R.id.userName, "Anna Berg").performClick();
        // A user row opens the profile with that user's id as user_id.
        assertEquals("u-anna", started(search, UserProfileActivity.class).getStringExtra("user_id"));

        // The videos filter reuses the same text; each video row names its owner as "@" plus the
        // username.
        search.findViewById(R.id.btn_search_video).performClick();
        runUntil(() -> texts(search, R.id.recylerview, R.id.userName).contains("@anna"));
        List<String> owners = texts(search, R.id.recylerview, R.id.userName);
        // At least two videos by the seeded user must be found.
        assertTrue(Collections.frequency(owners, "@anna") >= 2);

        search.findViewById(R.id.btn_search_tags).performClick();
        // A prefix is enough: "danc" finds "#dance".
        text.setText("danc");
        runUntil(() -> texts(search, R.id.recylerview, R.id.title).contains("#dance"));
        row(search, R.id.recylerview, R.id.title, "#dance").performClick();
        // The tag row passes its title, "#" included, to the videos screen.
        assertEquals("#dance", started(search, ShowVideosActivity.class).getStringExtra("title"));
    }

    @Test
    public void hashtagFromDiscoverShowsItsVideos() {
        MainActivity main = openDiscover();
        row(main, R.id.trendingview, R.id.title, "#fun").performClick();
        ShowVideosActivity tag = next(main, ShowVideosActivity.class);
        // Also waits for the creator line, which arrives apart from the list.
        runUntil(() -> rows(tag, R.id.recylerview) > 0 && !text(tag, R.id.user_txt_view).isEmpty());
        // The title is the tag's, or the list's with its count, whichever answer came last.
        assertTrue(text(tag, R.id.title_txt).matches("#fun(\\(\\d+\\))?"));
        assertEquals("Creator: anna", text(tag, R.id.user_txt_view));
        // The subtitle counts the rows shown, so three rows give "3 Videos".
        assertEquals(rows(tag, R.id.recylerview) + " Videos", text(tag, R.id.subtitle_txt_view));

        // A challenge banner opens the challenge's hashtag the same way.
        danceBanner(main).performClick();
        ShowVideosActivity challenge = next(main, ShowVideosActivity.class);
        runUntil(() -> rows(challenge, R.id.recylerview) > 0 && !text(challenge, R.id.user_txt_view).isEmpty());
        assertTrue(text(challenge, R.id.title_txt).matches("#dance(\\(\\d+\\))?"));
        // The challenge's tag screen stays open after loading.
        assertFalse(challenge.isFinishing());
    }

    @Test
    public void soundFromDiscoverPreviewsFavouritesAndRecordsWithIt() {
        // A logged-in user is needed to store a favourite.
        Session.logIn("carl@example.com");
        MainActivity main = openDiscover();
        row(main, R.id.songview, R.id.title, "Sunny Beat").performClick();
        ShowVideosActivity sound = next(main, ShowVideosActivity.class);
        runUntil(() -> rows(sound, R.id.recylerview) > 0 && !text(sound, R.id.userTxtView).isEmpty());
        assertEquals("Sunny Beat", text(sound, R.id.titleTxt));
        // The heading is built from the row count, so two rows give "2 videos use this sound".
        assertEquals(rows(sound, R.id.recylerview) + " videos use this sound", text(sound, R.id.headingVideos));

        sound.findViewById(R.id.play_btn).performClick();
        // The pause button appears once playback has started.
        runUntil(() -> shown(sound, R.id.pause_btn));

        ImageView favourite = sound.findViewById(R.id.fav_btn);
        favourite.performClick();
        // The favourite is polled through the API, since the click's request is asynchronous.
        runUntil(() -> serverSaysFavourite("a-sunny"));
        // The icon's resource id, read through its shadow, shows the filled heart once liked.
        assertEquals(R.drawable.ic_like_fill, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        runUntil(() -> !serverSaysFavourite("a-sunny"));
        // A second click removes the favourite on the server and brings back the outline heart.
        assertEquals(R.drawable.ic_heart, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        // Grants camera and audio first so the action button goes on to the crop sheet.
        shadowOf(sound.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        sound.findViewById(R.id.btnAction).performClick();
        Intent record = cropAndRecord(sound);
        assertEquals("a-sunny", record.getStringExtra("SELECTED_AUDIO_ID"));
        assertEquals("Sunny Beat", record.getStringExtra("SELECTED_AUDIO_TITLE"));
        // The recorder gets a path to the cropped sound file.
        File chosen = new File(record.getStringExtra("SELECTED_AUDIO_PATH"));
        // Media.durationMs gives a length above zero only for a readable audio file.
        assertTrue(Media.durationMs(chosen) > 0);
    }

    @Test
    public void topUsersListsOpenProfiles() {
        MainActivity main = openDiscover();
        main.findViewById(R.id.view_all_top_users).performClick();
        ShowUsersActivity users = next(main, ShowUsersActivity.class);
        // Waits for a particular name, not just any row, since rows arrive in pages.
        runUntil(() -> texts(users, R.id.recylerview, R.id.userName).contains("Carl Diaz"));
        assertEquals("Top users", text(users, R.id.title_txt));
        assertTrue(texts(users, R.id.recylerview, R.id.userName).contains("Anna Berg"));
        row(users, R.id.recylerview, R.id.userName, "Carl Diaz").performClick();
        // A user row passes that user's id to the profile screen.
        assertEquals("u-carl", started(users, UserProfileActivity.class).getStringExtra("user_id"));
    }

    @Test
    public void trendingTagsListOpensATag() {
        MainActivity main = openDiscover();
        main.findViewById(R.id.view_all_trending).performClick();
        ShowTagsActivity tags = next(main, ShowTagsActivity.class);
        // Waits for a particular tag to be listed before the checks below.
        runUntil(() -> texts(tags, R.id.recylerview, R.id.title).contains("#chill"));
        assertEquals("Trending", text(tags, R.id.title_txt));
        assertTrue(texts(tags, R.id.recylerview, R.id.title).contains("#fun"));
        row(tags, R.id.recylerview, R.id.title, "#chill").performClick();
        // The tag row passes its title to the videos screen.
        assertEquals("#chill", started(tags, ShowVideosActivity.class).getStringExtra("title"));
    }

    @Test
    public void topSoundsListFavouritesAndRecordsWithASound() {
        Session.logIn("carl@example.com");
        MainActivity main = openDiscover();
        main.findViewById(R.id.view_all_top_music).performClick();
        ShowMusicActivity music = next(main, ShowMusicActivity.class);
        // Waits for a particular sound to be listed before the checks below.
        runUntil(() -> texts(music, R.id.songview, R.id.soundName).contains("Night Drive"));
        assertEquals("Top music", text(music, R.id.titleTxt));
        assertTrue(texts(music, R.id.songview, R.id.soundName).contains("Sunny Beat"));

        row(music, R.id.songview, R.id.soundName, "Sunny Beat").findViewById(R.id.play_btn).performClick();
        // The row is found again on each poll, since the list may rebind its views.
        runUntil(() -> row(music, R.id.songview, R.id.soundName, "Sunny Beat").findViewById(R.id.pause_btn).isShown());

        row(music, R.id.songview, R.id.soundName, "Night Drive").findViewById(R.id.fav_btn).performClick();
        // Both the server and the row's icon must show the favourite before the wait ends.
        runUntil(() -> serverSaysFavourite("a-night") && shadowOf(((ImageView) row(music, R.id.songview, R.id.soundName,
                "Night Drive").findViewById(R.id.fav_btn)).getDrawable()).getCreatedFromResId() == R.drawable.ic_like_fill);

        shadowOf(music.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A row's done button chooses that sound and opens the crop sheet.
        row(music, R.id.songview, R.id.soundName, "Lo-fi Rain").findViewById(R.id.done).performClick();
        Intent record = cropAndRecord(music);
        assertEquals("a-rain", record.getStringExtra("SELECTED_AUDIO_ID"));
        // The chosen sound's file exists at the path given to the recorder.
        assertTrue(new File(record.getStringExtra("SELECTED_AUDIO_PATH")).isFile());
    }

    /** Keeps the part of the chosen sound its crop sheet offers and gives the recorder's start. */
    private static Intent cropAndRecord(FragmentActivity activity) {
        // The done button keeps the part the sheet offers; the recorder's start intent carries the
        // result.
        Screens.shownFragment(activity, ChooseAndCropAudioFragment.class).getView().findViewById(R.id.done_btn).performClick();
        return started(activity, RecordVideoActivity.class);
    }

    private static boolean serverSaysFavourite(String audioId) {
        GetUserAudioRequest request = new GetUserAudioRequest();
        request.setAudioId(audioId);
        // blockingGet waits for the answer; a non-empty likedByLoggedInUser means the current user
        // has it as a favourite.
        UserAudio audio = Utilities.getAPI().publicAudioGet(request).blockingGet();
        return audio.getLikedByLoggedInUser() != null && !audio.getLikedByLoggedInUser().isEmpty();
    }

    /** MainActivity with the Discover tab tapped and its rows loaded. */
    private static MainActivity openDiscover() {
        // Storage is made ready before the activity starts.
        Storage.ready();
        MainActivity main = Screens.openMain();
        Screens.tapTab(main, 1);
        // All six rows are loaded by separate requests, so the wait ends only once each has rows.
        runUntil(() -> rows(main, R.id.trendingview) > 0 && rows(main, R.id.topviewed) > 0
                && rows(main, R.id.toplikedview) > 0 && rows(main, R.id.topusersview) > 0
                && rows(main, R.id.topusersverifiedview) > 0 && rows(main, R.id.songview) > 0);
        return main;
    }

    /** The row of the screen's list whose view textId shows that text. */
    private static View row(Activity activity, int listId, int textId, String text) {
        View row = Screens.row(activity.findViewById(listId), textId, text);
        // Fails with the text that was not found in the list.
        assertNotNull(text + " is not listed", row);
        return row;
    }

    /** The seed's challenge in the banner slider (other tests' moderators add challenges to the shared server). */
    private static View danceBanner(MainActivity main) {
        // The slider's first child holds the banner pages; the search inside it looks for the
        // seeded challenge's title.
        return Screens.row((ViewGroup) ((ViewGroup) main.findViewById(R.id.image_slider)).getChildAt(0), R.id.tv_title, "Dance week");
    }

    private static void assertDescending(List<String> counts) {
        // An empty list fails here, so the order check can't pass with nothing to compare.
        assertFalse(counts.isEmpty());
        for (int i = 1; i < counts.size(); i++) {
            // Compares neighbouring counts as longs; the message lists every count if the order
            // breaks.
            assertTrue(counts.toString(), Long.parseLong(counts.get(i - 1)) >= Long.parseLong(counts.get(i)));
        }
    }
}
