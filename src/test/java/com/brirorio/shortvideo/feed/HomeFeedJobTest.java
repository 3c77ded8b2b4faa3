package com.brirorio.shortvideo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;


import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.HomeVideosFragment;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.UUID;

@RunWith(AppTestRunner.class)
public class HomeFeedJobTest {

    @Test
    public void forYouLoadsToTheEndPlaysAndPostsAView() {
        Settings.Secure.putString(AppInstance.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID,
                "feed-" + UUID.randomUUID());
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoPlayerRecyclerView list = Feed.fragment(activity, HomeVideosFragment.class).getView().findViewById(R.id.listView);

        Feed.runUntil(() -> AppInstance.getInstance().getHomeVideosForYouRequest() != null
                && AppInstance.getInstance().getHomeVideosForYouRequest().isEofReached());
        assertTrue(list.getAdapter().getItemCount() >= 4);
        UserVideo first = AppInstance.getInstance().getHomeVideosForYou().get(0);
        long viewsBefore = first.getNoOfViews();

        Feed.runUntil(() -> list.getChildCount() > 0 && Feed.playing(list.getChildAt(0)));
        assertEquals(first.getUserName(), ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());
        PlayerView surface = (PlayerView) ((ViewGroup) list.getChildAt(0).findViewById(R.id.media_container)).getChildAt(0);
        assertTrue(surface.getPlayer().getPlayWhenReady());
        Feed.runUntil(() -> Feed.serverVideo(first.getDbId()).getNoOfViews() == viewsBefore + 1);

        // Carl follows only Anna: his Following feed holds her videos alone.
        Session.logIn("carl@example.com");
        activity.findViewById(R.id.followingTextView).performClick();
        Feed.runUntil(() -> AppInstance.getInstance().getHomeVideosFollowingRequest() != null
                && AppInstance.getInstance().getHomeVideosFollowingRequest().isEofReached());
        assertSame(AppInstance.getInstance().getHomeVideosFollowing(), list.getVideoObjects());
        assertTrue(list.getAdapter().getItemCount() >= 2);
        for (UserVideo video : AppInstance.getInstance().getHomeVideosFollowing()) {
            assertEquals("u-anna", video.getUserId());
        }
        Feed.runUntil(() -> list.getChildCount() > 0 && Feed.playing(list.getChildAt(0)));
        assertEquals("anna", ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());
    }
}
