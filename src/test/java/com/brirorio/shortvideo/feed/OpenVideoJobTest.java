package com.brirorio.shortvideo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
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
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.CommentsFragment;
import com.brirorio.shortvideo.fragments.ShowGridVideosFragment;
import com.brirorio.shortvideo.fragments.ShowTagGridVideosFragment;
import com.brirorio.shortvideo.fragments.SingleVideoFragment;
import com.brirorio.shortvideo.fragments.VideosFragment;
import com.brirorio.shortvideo.models.Comment;
import com.brirorio.shortvideo.models.UserNotification;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.CommentRequest;
import com.brirorio.shortvideo.request.GetCommentsRequest;
import com.brirorio.shortvideo.request.GetUserNotificationsRequest;
import com.brirorio.shortvideo.service.PushMessagingService;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.brirorio.shortvideo.utils.Utilities;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.LocalDateTime;

@RunWith(AppTestRunner.class)
public class OpenVideoJobTest {

    private static MainActivity startMain(Intent intent) {
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Starts the screen the activity asked for (the next one it started), as the system does. */
    private static <T extends FragmentActivity> T follow(FragmentActivity from, Class<T> type) {
        Intent[] next = new Intent[1];
        Feed.runUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** The feed of a videos screen, once its page at this position plays. */
    private static VideoPlayerRecyclerView playing(View screen, int position) {
        VideoPlayerRecyclerView list = screen.findViewById(R.id.listView);
        Feed.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null
                && Feed.playing(list.findViewHolderForAdapterPosition(position).itemView));
        return list;
    }

    private static String text(VideoPlayerRecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aVideoLinkOpensThatVideoToCommentOn() {
        Feed.logIn("carl@example.com");
        MainActivity main = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(Utilities.getEndpointUrl() + "video/v-chill")));
        ShowVideoActivity video = follow(main, ShowVideoActivity.class);
        VideoPlayerRecyclerView list = playing(Feed.fragment(video, SingleVideoFragment.class).getView(), 0);
        assertEquals("max_mod", text(list, 0, R.id.username));
        UserVideo shown = Feed.serverVideo("v-chill");
        assertEquals(shown.getDescription(), text(list, 0, R.id.descriptionTextView));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutVideoComments).performClick();
        Feed.runUntil(() -> Feed.fragment(video, CommentsFragment.class) != null && Feed.fragment(video, CommentsFragment.class).getView() != null);
        View sheet = Feed.fragment(video, CommentsFragment.class).getView();
        ((EditText) sheet.findViewById(R.id.messageEdit)).setText("Which song is this?");
        sheet.findViewById(R.id.sendBtn).performClick();
        Feed.runUntil(() -> text(list, 0, R.id.comment_txt).equals(Utilities.format(shown.getNoOfComments() + 1)));
        assertEquals(shown.getNoOfComments() + 1, Feed.serverVideo("v-chill").getNoOfComments());

        GetCommentsRequest mine = new GetCommentsRequest();
        mine.setPostId("v-chill");
        for (Comment comment : Utilities.getAPI().publicComments(mine).blockingFirst()) {
            if ("Which song is this?".equals(comment.getComment())) {
                CommentRequest delete = new CommentRequest();
                delete.setCommentId(comment.getCommentId());
                Utilities.getAPI().removeComment(delete).blockingGet();
            }
        }
    }

    @Test
    public void aReplyPushOpensTheVideoOnItsCommentThread() throws Exception {
        Feed.logIn("carl@example.com");
        UserNotification reply = null;
        for (UserNotification n : Utilities.getAPI().getUserNotifications(new GetUserNotificationsRequest()).blockingFirst()) {
            if ("NOTIFICATION_TYPE_COMMENT_REPLY".equals(n.getNotificationType()) && "v-run".equals(n.getDataMap().get("VIDEO_ID"))) {
                reply = n;
            }
        }
        assertNotNull(reply);
        // The backend's payload: the notification as JSON, its times as ISO text.
        Gson backend = new GsonBuilder().registerTypeAdapter(LocalDateTime.class,
                (JsonSerializer<LocalDateTime>) (time, type, context) -> new JsonPrimitive(time.toString())).create();
        RemoteMessage push = new RemoteMessage.Builder("carl@fcm.example")
                .addData("type", "NOTIFICATION_TYPE_USER").addData("data", backend.toJson(reply)).build();
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        // Firebase hands messages over on its own worker thread.
        new Thread(() -> service.onMessageReceived(push)).start();
        NotificationManager manager = (NotificationManager) AppInstance.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Feed.runUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);

        MainActivity main = startMain(shadowOf(shown.contentIntent).getSavedIntent());
        ShowVideoActivity video = follow(main, ShowVideoActivity.class);
        playing(Feed.fragment(video, SingleVideoFragment.class).getView(), 0);
        Feed.runUntil(() -> Feed.fragment(video, CommentsFragment.class) != null && Feed.fragment(video, CommentsFragment.class).getView() != null);
        View sheet = Feed.fragment(video, CommentsFragment.class).getView();
        assertEquals("View Comment", ((TextView) sheet.findViewById(R.id.commentCount)).getText().toString());
        RecyclerView rows = sheet.findViewById(R.id.recylerview);
        Feed.runUntil(() -> rows.getChildCount() >= 2);
        assertEquals("Great run!", ((TextView) rows.getChildAt(0).findViewById(R.id.message)).getText().toString());
        assertEquals("Thanks @carl", ((TextView) rows.getChildAt(1).findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aProfileGridOpensItsVideosToSwipeThrough() {
        Feed.logIn("carl@example.com");
        MainActivity main = startMain(new Intent());
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).getCustomView().performClick();
        Feed.runUntil(() -> Feed.fragment(main, ShowGridVideosFragment.class) != null
                && Feed.fragment(main, ShowGridVideosFragment.class).getView() != null);
        RecyclerView grid = Feed.fragment(main, ShowGridVideosFragment.class).getView().findViewById(R.id.recylerview);
        Feed.runUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShowVideosActivity videos = follow(main, ShowVideosActivity.class);
        VideoPlayerRecyclerView list = playing(Feed.fragment(videos, VideosFragment.class).getView(), 0);
        assertEquals("carl", text(list, 0, R.id.username));
        list.smoothScrollToPosition(1);
        playing(Feed.fragment(videos, VideosFragment.class).getView(), 1);
        assertEquals(list.getVideoObjects().get(1).getDescription(), text(list, 1, R.id.descriptionTextView));
    }

    @Test
    public void aTagGridInsideTheVideosScreenOpensItsVideos() {
        VideoPlayerRecyclerView feed = Feed.openHome(null);
        TextView description = Feed.scrollTo(feed, "v-run").findViewById(R.id.descriptionTextView);
        Spanned text = (Spanned) description.getText();
        int at = text.toString().indexOf("#fitness");
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(description);

        ShowVideosActivity tag = follow((FragmentActivity) feed.getContext(), ShowVideosActivity.class);
        Feed.runUntil(() -> Feed.fragment(tag, ShowTagGridVideosFragment.class) != null
                && Feed.fragment(tag, ShowTagGridVideosFragment.class).getView() != null);
        RecyclerView grid = Feed.fragment(tag, ShowTagGridVideosFragment.class).getView().findViewById(R.id.recylerview);
        Feed.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        Feed.runUntil(() -> Feed.fragment(tag, VideosFragment.class) != null && Feed.fragment(tag, VideosFragment.class).getView() != null);
        VideoPlayerRecyclerView list = playing(Feed.fragment(tag, VideosFragment.class).getView(), 0);
        assertEquals("anna", text(list, 0, R.id.username));
    }
}
