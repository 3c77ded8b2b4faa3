/*
 * Tests the three ways into a video screen: a video link opens ShowVideoActivity, a profile grid
 * tap opens ShowVideosActivity, and a hashtag tapped in a description opens a tag grid whose item
 * opens a videos feed. playing() waits until the page at a position holds the player. text() reads
 * a view's text from the page bound at a position, and it is used only after playing() has waited
 * on the same position.
 */
package com.brirorio.shortvideo.feed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.ShowVideoActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.fragments.CommentsFragment;
import com.brirorio.shortvideo.fragments.ShowTagGridVideosFragment;
import com.brirorio.shortvideo.fragments.SingleVideoFragment;
import com.brirorio.shortvideo.fragments.VideosFragment;
import com.brirorio.shortvideo.models.Comment;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.CommentRequest;
import com.brirorio.shortvideo.request.GetCommentsRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Backend;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.brirorio.shortvideo.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OpenVideoJobTest {

    /** The feed of a videos screen, once its page at this position plays. */
    private static VideoPlayerRecyclerView playing(View screen, int position) {
        VideoPlayerRecyclerView list = screen.findViewById(R.id.listView);
        // Both conditions are polled together: the holder must exist, and the shared player must
        // have moved into it.
        Wait.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null
                && Feed.playing(list.findViewHolderForAdapterPosition(position).itemView));
        return list;
    }

    private static String text(VideoPlayerRecyclerView list, int position, int id) {
        return Screens.text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    @Test
    public void aVideoLinkOpensThatVideoToCommentOn() {
        Session.logIn("carl@example.com");
        // The link is the API endpoint plus "video/" and the id, sent as an ACTION_VIEW intent.
        // MainActivity must then start ShowVideoActivity.
        MainActivity main = Screens.openMain(new Intent(Intent.ACTION_VIEW, Uri.parse(Utilities.getEndpointUrl() + "video/v-chill")));
        ShowVideoActivity video = Screens.next(main, ShowVideoActivity.class);
        // The single-video screen shows its one video at position 0.
        VideoPlayerRecyclerView list = playing(Screens.fragment(video, SingleVideoFragment.class).getView(), 0);
        assertEquals("max_mod", text(list, 0, R.id.username));
        UserVideo shown = Backend.video("v-chill");
        assertEquals(shown.getDescription(), text(list, 0, R.id.descriptionTextView));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutVideoComments).performClick();
        View sheet = Screens.shownFragment(video, CommentsFragment.class).getView();
        ((EditText) sheet.findViewById(R.id.messageEdit)).setText("Which song is this?");
        sheet.findViewById(R.id.sendBtn).performClick();
        // shown was read before posting, so the page's count must reach its comment count plus
        // one, formatted.
        Wait.runUntil(() -> text(list, 0, R.id.comment_txt).equals(Utilities.format(shown.getNoOfComments() + 1)));
        assertEquals(shown.getNoOfComments() + 1, Backend.video("v-chill").getNoOfComments());

        GetCommentsRequest mine = new GetCommentsRequest();
        mine.setPostId("v-chill");
        // Deletes every comment whose text equals the posted text exactly, unlike the contains
        // match used elsewhere. The request sets no limit.
        for (Comment comment : Utilities.getAPI().publicComments(mine).blockingFirst()) {
            if ("Which song is this?".equals(comment.getComment())) {
                CommentRequest delete = new CommentRequest();
                delete.setCommentId(comment.getCommentId());
                Utilities.getAPI().removeComment(delete).blockingGet();
            }
        }
    }

    @Test
    public void aProfileGridOpensItsVideosToSwipeThrough() {
        Session.logIn("carl@example.com");
        MainActivity main = Screens.openMain();
        RecyclerView grid = Feed.profileGrid(main);
        // Waits for position 1 to be bound, so the grid has a second video to swipe to later.
        Wait.runUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShowVideosActivity videos = Screens.next(main, ShowVideosActivity.class);
        VideoPlayerRecyclerView list = playing(Screens.fragment(videos, VideosFragment.class).getView(), 0);
        assertEquals("carl", text(list, 0, R.id.username));
        // After the smooth scroll, the test waits for page 1 to play, then reads that page's
        // description against the list's own data.
        list.smoothScrollToPosition(1);
        playing(Screens.fragment(videos, VideosFragment.class).getView(), 1);
        assertEquals(list.getVideoObjects().get(1).getDescription(), text(list, 1, R.id.descriptionTextView));
    }

    @Test
    public void aTagGridInsideTheVideosScreenOpensItsVideos() {
        VideoPlayerRecyclerView feed = Feed.openHome(null);
        TextView description = Feed.scrollTo(feed, "v-run").findViewById(R.id.descriptionTextView);
        Spanned text = (Spanned) description.getText();
        // Finds the hashtag in the spanned description and clicks the ClickableSpan over its first
        // character, as a tap on it would.
        int at = text.toString().indexOf("#fitness");
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(description);

        ShowVideosActivity tag = Screens.next((FragmentActivity) feed.getContext(), ShowVideosActivity.class);
        // The tag grid is shown inside ShowVideosActivity. Tapping its first item shows a
        // VideosFragment in the same activity.
        RecyclerView grid = Screens.shownFragment(tag, ShowTagGridVideosFragment.class).getView().findViewById(R.id.recylerview);
        Wait.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        VideoPlayerRecyclerView list = playing(Screens.shownFragment(tag, VideosFragment.class).getView(), 0);
        assertEquals("anna", text(list, 0, R.id.username));
    }
}
