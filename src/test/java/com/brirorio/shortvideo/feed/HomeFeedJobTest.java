/*
 * Checks the home feed under Robolectric: the For You list loaded as a guest, its ordering rule,
 * autoplay, and the view the server records. It then logs in and checks the Following tab. The
 * lists come from the AppInstance singleton. The Following check proves the feed's RecyclerView
 * holds that same list object. The second test checks that tapping the playing page toggles the
 * shared player's volume between silent and full.
 */
package com.brirorio.shortvideo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.HomeVideosFragment;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Backend;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.UUID;

@RunWith(AppTestRunner.class)
public class HomeFeedJobTest {

    @Test
    public void forYouLoadsToTheEndPlaysAndPostsAView() {
        // Sets a new random ANDROID_ID on every run, before MainActivity opens.
        Settings.Secure.putString(AppInstance.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID,
                "feed-" + UUID.randomUUID());
        MainActivity activity = Screens.openMain();
        VideoPlayerRecyclerView list = Screens.fragment(activity, HomeVideosFragment.class).getView().findViewById(R.id.listView);

        // Waits until the For You request exists and reports the end of the feed, so the list read
        // next is the whole feed.
        Wait.runUntil(() -> AppInstance.getInstance().getHomeVideosForYouRequest() != null
                && AppInstance.getInstance().getHomeVideosForYouRequest().isEofReached());
        List<UserVideo> forYou = AppInstance.getInstance().getHomeVideosForYou();
        // No video is listed within two of another by its user.
        for (int i = 2; i < forYou.size(); i++) {
            assertFalse(forYou.get(i).getUserId().equals(forYou.get(i - 1).getUserId())
                    || forYou.get(i).getUserId().equals(forYou.get(i - 2).getUserId()));
        }
        UserVideo first = forYou.get(0);
        // Captured before the view is posted, so the check below can demand exactly one more.
        long viewsBefore = first.getNoOfViews();

        Wait.runUntil(() -> list.getChildCount() > 0 && Feed.playing(list.getChildAt(0)));
        // While the pages loaded, the first video may have ended and handed on to the next.
        View page = list.getChildAt(0);
        // The visible page is matched against its own adapter position, not index 0, because
        // playback may already have moved on.
        assertEquals(forYou.get(list.getChildAdapterPosition(page)).getUserName(), Screens.text(page, R.id.username));
        PlayerView surface = (PlayerView) ((ViewGroup) page.findViewById(R.id.media_container)).getChildAt(0);
        // The player inside the page's media container must be set to play when ready.
        assertTrue(surface.getPlayer().getPlayWhenReady());
        // Playing the first video must raise its server view count by exactly one.
        Wait.runUntil(() -> Backend.video(first.getDbId()).getNoOfViews() == viewsBefore + 1);

        // Carl follows only Anna: his Following feed holds her videos alone.
        Session.logIn("carl@example.com");
        // Switching to Following after logging in makes the feed load that list. assertSame
        // requires the list to use the singleton's own list, not a copy.
        activity.findViewById(R.id.followingTextView).performClick();
        Wait.runUntil(() -> AppInstance.getInstance().getHomeVideosFollowingRequest() != null
                && AppInstance.getInstance().getHomeVideosFollowingRequest().isEofReached());
        assertSame(AppInstance.getInstance().getHomeVideosFollowing(), list.getVideoObjects());
        // At least two items, so the check that every item belongs to the one followed user covers
        // more than one video.
        assertTrue(list.getAdapter().getItemCount() >= 2);
        for (UserVideo video : AppInstance.getInstance().getHomeVideosFollowing()) {
            assertEquals("u-anna", video.getUserId());
        }
        Wait.runUntil(() -> list.getChildCount() > 0 && Feed.playing(list.getChildAt(0)));
        assertEquals("anna", Screens.text(list.getChildAt(0), R.id.username));
    }

    @Test
    public void aTapOnThePlayingVideoMutesItAndTheNextUnmutes() {
        // Opens as a guest. openHome returns only once the first page holds the player, so its
        // media container has a child to cast.
        View page = Feed.openHome(null).getChildAt(0);
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) ((ViewGroup) page.findViewById(R.id.media_container))
                .getChildAt(0)).getPlayer();
        // The first tap must set the volume to 0 and the second to 1. The delta of 0 allows no
        // other value.
        page.performClick();
        assertEquals(0f, player.getVolume(), 0f);
        page.performClick();
        assertEquals(1f, player.getVolume(), 0f);
    }
}
