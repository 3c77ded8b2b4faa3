package com.brirorio.shortvideo.discover;

import static com.brirorio.shortvideo.discover.Screens.next;
import static com.brirorio.shortvideo.discover.Screens.openDiscover;
import static com.brirorio.shortvideo.discover.Screens.row;
import static com.brirorio.shortvideo.discover.Screens.rows;
import static com.brirorio.shortvideo.discover.Screens.settle;
import static com.brirorio.shortvideo.discover.Screens.shown;
import static com.brirorio.shortvideo.discover.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.request.GetUserAudioRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The discover, search and browse jobs, each from the Discover tab as a user takes it. */
@RunWith(AppTestRunner.class)
@Config(shadows = ProbingRetriever.class)
public class DiscoverJobsTest {

    @Test
    public void discoverShowsTopRowsAndEachViewAll() {
        MainActivity main = openDiscover();
        assertTrue(texts(main, R.id.trendingview, R.id.title).containsAll(List.of("#fun", "#dance")));
        assertDescending(texts(main, R.id.topviewed, R.id.view_txt));
        assertDescending(texts(main, R.id.toplikedview, R.id.like_txt));
        assertTrue(texts(main, R.id.topusersview, R.id.title).containsAll(List.of("Anna Berg", "Carl Diaz")));
        assertEquals(List.of("Anna Berg"), texts(main, R.id.topusersverifiedview, R.id.title));
        assertTrue(texts(main, R.id.songview, R.id.title).contains("Sunny Beat"));
        View slider = main.findViewById(R.id.image_slider);
        // Other tests' moderators add challenges to the shared server; the seed's is the newest.
        assertEquals("Dance week", texts(slider, R.id.tv_title).get(0));

        main.findViewById(R.id.view_all_top_viewed).performClick();
        ShowVideosActivity topViewed = next(main);
        settle(() -> rows(topViewed, R.id.recylerview) > 0);
        assertEquals("Top viewed", ((TextView) topViewed.findViewById(R.id.titleTxt)).getText().toString());
        assertDescending(texts(topViewed, R.id.recylerview, R.id.view_txt));

        main.findViewById(R.id.view_all_top_liked).performClick();
        ShowVideosActivity topLiked = next(main);
        settle(() -> rows(topLiked, R.id.recylerview) > 0);
        assertEquals("Top liked", ((TextView) topLiked.findViewById(R.id.titleTxt)).getText().toString());
        assertDescending(texts(topLiked, R.id.recylerview, R.id.like_txt));

        main.findViewById(R.id.view_all_top_users).performClick();
        ShowUsersActivity users = next(main);
        settle(() -> rows(users, R.id.recylerview) > 0);
        assertEquals("Top users", ((TextView) users.findViewById(R.id.title_txt)).getText().toString());
        assertTrue(texts(users, R.id.recylerview, R.id.userName).containsAll(List.of("Anna Berg", "Carl Diaz")));

        main.findViewById(R.id.view_all_top_users_verified).performClick();
        ShowUsersActivity verified = next(main);
        settle(() -> rows(verified, R.id.recylerview) > 0);
        assertEquals("Top verified users", ((TextView) verified.findViewById(R.id.title_txt)).getText().toString());
        assertEquals(List.of("Anna Berg"), texts(verified, R.id.recylerview, R.id.userName));

        main.findViewById(R.id.view_all_trending).performClick();
        ShowTagsActivity tags = next(main);
        settle(() -> rows(tags, R.id.recylerview) > 0);
        assertEquals("Trending", ((TextView) tags.findViewById(R.id.title_txt)).getText().toString());
        assertTrue(texts(tags, R.id.recylerview, R.id.title).contains("#fun"));

        main.findViewById(R.id.view_all_top_music).performClick();
        ShowMusicActivity music = next(main);
        settle(() -> rows(music, R.id.songview) > 0);
        assertEquals("Top music", ((TextView) music.findViewById(R.id.titleTxt)).getText().toString());
        assertTrue(texts(music, R.id.songview, R.id.soundName).contains("Sunny Beat"));

        // The banner's own button takes part in the challenge: the recorder opens with its tag.
        slider.findViewById(R.id.btnAction).performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("dance", record.getStringExtra("tag_id"));
    }

    @Test
    public void searchFindsUsersVideosAndTagsOrSaysNothingFound() {
        MainActivity main = openDiscover();
        main.findViewById(R.id.search).performClick();
        SearchActivity search = next(main);
        EditText text = search.findViewById(R.id.search_edit);

        text.setText("anna");
        settle(() -> rows(search, R.id.recylerview) > 0);
        assertEquals(List.of("Anna Berg"), texts(search, R.id.recylerview, R.id.userName));
        row(search, R.id.recylerview, 0).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u-anna", profile.getStringExtra("user_id"));

        search.findViewById(R.id.btn_search_video).performClick();
        settle(() -> texts(search, R.id.recylerview, R.id.userName).contains("@anna"));
        List<String> owners = texts(search, R.id.recylerview, R.id.userName);
        assertTrue(Collections.frequency(owners, "@anna") >= 2);

        search.findViewById(R.id.btn_search_tags).performClick();
        text.setText("danc");
        settle(() -> texts(search, R.id.recylerview, R.id.title).contains("#dance"));
        row(search, R.id.recylerview, 0).performClick();
        Intent tag = shadowOf(search).getNextStartedActivity();
        assertEquals(ShowVideosActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("#dance", tag.getStringExtra("title"));

        text.setText("zzzz");
        settle(() -> shown(search, R.id.empty_view));
        assertEquals(0, rows(search, R.id.recylerview));
        assertFalse(shown(search, R.id.shimmer_view_container));
    }

    @Test
    public void hashtagFromDiscoverShowsItsVideos() {
        MainActivity main = openDiscover();
        rowWithText(main, R.id.trendingview, "#fun").performClick();
        ShowVideosActivity tag = next(main);
        settle(() -> rows(tag, R.id.recylerview) > 0 && shown(tag, R.id.user_txt_view));
        // The title is the tag's, or the list's with its count, whichever answer came last.
        assertTrue(((TextView) tag.findViewById(R.id.title_txt)).getText().toString().matches("#fun(\\(\\d+\\))?"));
        assertEquals("Creator: anna", ((TextView) tag.findViewById(R.id.user_txt_view)).getText().toString());
        assertEquals(rows(tag, R.id.recylerview) + " Videos",
                ((TextView) tag.findViewById(R.id.subtitle_txt_view)).getText().toString());

        // A challenge banner opens the challenge's hashtag the same way.
        ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.image_slider)).getChildAt(0);
        pager.getChildAt(0).performClick();
        ShowVideosActivity challenge = next(main);
        settle(() -> rows(challenge, R.id.recylerview) > 0 && shown(challenge, R.id.user_txt_view));
        assertTrue(((TextView) challenge.findViewById(R.id.title_txt)).getText().toString().matches("#dance(\\(\\d+\\))?"));
        assertFalse(challenge.isFinishing());
    }

    @Test
    public void soundFromDiscoverPreviewsFavouritesAndRecordsWithIt() {
        Session.logIn("carl@example.com");
        MainActivity main = openDiscover();
        rowWithText(main, R.id.songview, "Sunny Beat").performClick();
        ShowVideosActivity sound = next(main);
        settle(() -> rows(sound, R.id.recylerview) > 0 && shown(sound, R.id.userTxtView));
        assertEquals("Sunny Beat", ((TextView) sound.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals(rows(sound, R.id.recylerview) + " videos use this sound",
                ((TextView) sound.findViewById(R.id.headingVideos)).getText().toString());

        sound.findViewById(R.id.play_btn).performClick();
        settle(() -> shown(sound, R.id.pause_btn));

        ImageView favourite = sound.findViewById(R.id.fav_btn);
        favourite.performClick();
        settle(() -> serverSaysFavourite("a-sunny"));
        assertEquals(R.drawable.ic_like_fill, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        favourite.performClick();
        settle(() -> !serverSaysFavourite("a-sunny"));
        assertEquals(R.drawable.ic_heart, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        shadowOf(sound.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        sound.findViewById(R.id.btnAction).performClick();
        Intent record = cropAndRecord(sound);
        assertEquals("a-sunny", record.getStringExtra("SELECTED_AUDIO_ID"));
        assertEquals("Sunny Beat", record.getStringExtra("SELECTED_AUDIO_TITLE"));
        File chosen = new File(record.getStringExtra("SELECTED_AUDIO_PATH"));
        assertTrue(ProbingRetriever.durationMillis(chosen) > 0);
    }

    @Test
    public void topUsersListsOpenProfiles() {
        MainActivity main = openDiscover();
        main.findViewById(R.id.view_all_top_users).performClick();
        ShowUsersActivity users = next(main);
        settle(() -> texts(users, R.id.recylerview, R.id.userName).contains("Carl Diaz"));
        rowWithText(users, R.id.recylerview, "Carl Diaz").performClick();
        Intent profile = shadowOf(users).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u-carl", profile.getStringExtra("user_id"));
    }

    @Test
    public void trendingTagsListOpensATag() {
        MainActivity main = openDiscover();
        main.findViewById(R.id.view_all_trending).performClick();
        ShowTagsActivity tags = next(main);
        settle(() -> texts(tags, R.id.recylerview, R.id.title).contains("#chill"));
        rowWithText(tags, R.id.recylerview, "#chill").performClick();
        ShowVideosActivity tag = next(tags);
        settle(() -> rows(tag, R.id.recylerview) > 0 && shown(tag, R.id.user_txt_view));
        assertEquals("#chill", ((TextView) tag.findViewById(R.id.title_txt)).getText().toString());
        assertEquals("Creator: max_mod", ((TextView) tag.findViewById(R.id.user_txt_view)).getText().toString());
    }

    @Test
    public void topSoundsListFavouritesAndRecordsWithASound() {
        Session.logIn("carl@example.com");
        MainActivity main = openDiscover();
        main.findViewById(R.id.view_all_top_music).performClick();
        ShowMusicActivity music = next(main);
        settle(() -> texts(music, R.id.songview, R.id.soundName).contains("Night Drive"));

        rowWithText(music, R.id.songview, "Sunny Beat").findViewById(R.id.play_btn).performClick();
        settle(() -> rowWithText(music, R.id.songview, "Sunny Beat").findViewById(R.id.pause_btn).isShown());

        rowWithText(music, R.id.songview, "Night Drive").findViewById(R.id.fav_btn).performClick();
        settle(() -> serverSaysFavourite("a-night") && shadowOf(((ImageView) rowWithText(music, R.id.songview,
                "Night Drive").findViewById(R.id.fav_btn)).getDrawable()).getCreatedFromResId() == R.drawable.ic_like_fill);

        shadowOf(music.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        rowWithText(music, R.id.songview, "Lo-fi Rain").findViewById(R.id.done).performClick();
        Intent record = cropAndRecord(music);
        assertEquals("a-rain", record.getStringExtra("SELECTED_AUDIO_ID"));
        assertTrue(new File(record.getStringExtra("SELECTED_AUDIO_PATH")).isFile());
    }

    /** Waits for the crop sheet the chosen sound opens, keeps its part and returns the recorder's start. */
    private static Intent cropAndRecord(FragmentActivity activity) {
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("ChooseAndCropAudioFragment") != null);
        Fragment crop = activity.getSupportFragmentManager().findFragmentByTag("ChooseAndCropAudioFragment");
        settle(() -> crop.getView() != null);
        crop.getView().findViewById(R.id.done_btn).performClick();
        List<Intent> started = new ArrayList<>();
        settle(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                started.add(intent);
            }
            return !started.isEmpty();
        });
        Intent record = started.get(0);
        assertEquals(RecordVideoActivity.class.getName(), record.getComponent().getClassName());
        return record;
    }

    private static boolean serverSaysFavourite(String audioId) {
        GetUserAudioRequest request = new GetUserAudioRequest();
        request.setAudioId(audioId);
        UserAudio audio = Utilities.getAPI().publicAudioGet(request).blockingGet();
        return audio.getLikedByLoggedInUser() != null && !audio.getLikedByLoggedInUser().isEmpty();
    }

    private static View rowWithText(Activity activity, int listId, String text) {
        ViewGroup list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child, childTextId(child)).contains(text)) {
                return child;
            }
        }
        throw new AssertionError(text + " is not listed");
    }

    private static int childTextId(View row) {
        for (int id : new int[]{R.id.title, R.id.userName, R.id.soundName}) {
            if (row.findViewById(id) != null) {
                return id;
            }
        }
        return View.NO_ID;
    }

    private static void assertDescending(List<String> counts) {
        assertFalse(counts.isEmpty());
        for (int i = 1; i < counts.size(); i++) {
            assertTrue(counts.toString(), Long.parseLong(counts.get(i - 1)) >= Long.parseLong(counts.get(i)));
        }
    }
}
