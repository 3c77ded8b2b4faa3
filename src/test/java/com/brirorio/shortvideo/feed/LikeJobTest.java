/*
 * Tests the like button, the double-tap like, a rollback when the server refuses, and the list of
 * likers. openFeedAs fills the list, user and video fields that every helper reads, so it runs
 * first. assertLike checks one state in three places: the page's count and heart drawable, the
 * local DbHelper record, and what the API reports for the logged-in user. Because the feed moves
 * on when a video ends, each check scrolls back to the video through item() before reading the
 * page.
 */
package com.brirorio.shortvideo.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.LikesFragment;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Backend;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.brirorio.shortvideo.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashSet;
import java.util.Set;

@RunWith(AppTestRunner.class)
public class LikeJobTest {

    /**
     * Set by openFeedAs. The video is always the first For You item, and the user is the session's
     * logged-in user, whose id the server reads use.
     */
    private User user;
    private VideoPlayerRecyclerView list;
    private UserVideo video;

    private void openFeedAs(String email) {
        list = Feed.openHome(email);
        user = AppInstance.getInstance().getLoggedInUser();
        video = AppInstance.getInstance().getHomeVideosForYou().get(0);
    }

    /** The video's page, scrolled back into view (the feed moves on when a video ends). */
    private View item() {
        return Feed.scrollTo(list, video.getDbId());
    }

    private static String likes(View page) {
        // The like count exactly as the page shows it, compared with Utilities.format of the
        // expected number.
        return Screens.text(page, R.id.like_txt);
    }

    private static int heart(View page) {
        // Gives the resource id the heart's drawable was created from, read through its
        // Robolectric shadow, so it can be compared with ic_like_fill or ic_like.
        return shadowOf(((ImageView) page.findViewById(R.id.like_image)).getDrawable()).getCreatedFromResId();
    }

    private UserVideo asServerSeesIt() {
        // Sends the logged-in user's id with the request, so the likedByLoggedInUser field in the
        // answer is that user's own like.
        GetVideoRequest request = new GetVideoRequest();
        request.setObjId(video.getDbId());
        request.setLoginUserId(user.getId());
        return Utilities.getAPI().publicVideo(request).blockingGet();
    }

    private void doubleTap(View surface) {
        // Sends two touches at the surface's centre, 150 ms apart, each lasting 50 ms. All times
        // are offsets from the current uptime, so a double-tap detector sees them as one gesture.
        long t = SystemClock.uptimeMillis();
        float x = surface.getWidth() / 2f, y = surface.getHeight() / 2f;
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Screen, local LIKE document and server all show the like state and count. */
    private void assertLike(boolean liked, long count) {
        // Scrolls back to the video first, because the page may have scrolled away when the video
        // ended.
        View page = item();
        assertEquals(Utilities.format(count), likes(page));
        assertEquals(liked ? R.drawable.ic_like_fill : R.drawable.ic_like, heart(page));
        assertEquals(liked, DbHelper.getInstance().isLiked(video.getDbId()));
        // The server can lag behind the screen, so the count is polled. The liker field is read
        // once after the count matches.
        Wait.runUntil(() -> asServerSeesIt().getNoOfLikes() == count);
        // When liked, the server must name the logged-in user's id, and null otherwise.
        assertEquals(liked ? user.getId() : null, asServerSeesIt().getLikedByLoggedInUser());
    }

    @Test
    public void heartAndDoubleTapToggleTheLike() {
        openFeedAs("carl@example.com");
        // The starting state comes from the server, so the test works whichever way the account's
        // like was left. For example, liked with 5 likes expects unliked with 4 after the tap.
        boolean liked = asServerSeesIt().getLikedByLoggedInUser() != null;
        long count = asServerSeesIt().getNoOfLikes();

        item().findViewById(R.id.like_image).performClick();
        assertLike(!liked, liked ? count - 1 : count + 1);

        // The double tap goes to the player surface inside the page, so the test waits until that
        // page holds the player again.
        Wait.runUntil(() -> Feed.playing(item()));
        // The floating heart is added as the last child of the list's parent layout, which is read
        // after the tap.
        ViewGroup layout = (ViewGroup) list.getParent();
        doubleTap(((ViewGroup) item().findViewById(R.id.media_container)).getChildAt(0));
        // The heart that floats up shows the state the double tap left.
        ImageView floating = (ImageView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(liked ? R.drawable.ic_like_fill : R.drawable.ic_like, shadowOf(floating.getDrawable()).getCreatedFromResId());
        // The double tap undid the heart tap, so the original state and count must hold
        // everywhere.
        assertLike(liked, count);
    }

    @Test
    public void aLikeTheServerRefusesIsRolledBack() {
        openFeedAs("max@example.com");
        boolean liked = asServerSeesIt().getLikedByLoggedInUser() != null;
        long count = asServerSeesIt().getNoOfLikes();
        // The real token is kept so the session can be restored once the refused call is over.
        String token = user.getToken();
        // The session has expired: the server answers 401.
        AppInstance.getInstance().getLoggedInUser().setToken("expired");

        View page = item();
        page.findViewById(R.id.like_image).performClick();
        // The count changes at once, before the server answers. For example, 7 becomes 8 on a
        // like, then the page polls back to 7 when the request fails.
        assertEquals(Utilities.format(liked ? count - 1 : count + 1), likes(page));
        Wait.runUntil(() -> likes(item()).equals(Utilities.format(count)));

        // The valid token is put back before the final checks, which read the like state from the
        // server.
        AppInstance.getInstance().getLoggedInUser().setToken(token);
        assertLike(liked, count);
    }

    @Test
    public void theLikesCountOpensTheListOfLikers() {
        VideoPlayerRecyclerView feed = Feed.openHome("anna@example.com");
        // Opens the list of likers by tapping the count on a fixed video.
        Feed.scrollTo(feed, "v-run").findViewById(R.id.like_txt).performClick();
        View sheet = Screens.shownFragment((FragmentActivity) feed.getContext(), LikesFragment.class).getView();
        RecyclerView rows = sheet.findViewById(R.id.recylerview);
        Set<String> names = new HashSet<>();
        Wait.runUntil(() -> {
            // The set is cleared on every poll, so only the rows shown at that moment count.
            names.clear();
            for (int i = 0; i < rows.getChildCount(); i++) {
                names.add(Screens.text(rows.getChildAt(i), R.id.username));
            }
            return names.contains("carl") && names.contains("max_mod");
        });
        long count = Backend.video("v-run").getNoOfLikes();
        // Once two known likers appear, the adapter must list exactly the server's like count, and
        // the header must show that count formatted.
        assertEquals(count, rows.getAdapter().getItemCount());
        assertEquals("Likes(" + Utilities.format(count) + ")", Screens.text(sheet, R.id.like_count));
    }
}
