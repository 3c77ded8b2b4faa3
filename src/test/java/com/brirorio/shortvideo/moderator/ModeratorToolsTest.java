package com.brirorio.shortvideo.moderator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.UserProfileActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.FollowersFragment;
import com.brirorio.shortvideo.fragments.HomeVideosFragment;
import com.brirorio.shortvideo.fragments.LikesFragment;
import com.brirorio.shortvideo.fragments.ShowGridVideosFragment;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.FollowRequest;
import com.brirorio.shortvideo.request.GetFollowersRequest;
import com.brirorio.shortvideo.request.GetLikesRequest;
import com.brirorio.shortvideo.request.GetUserRequest;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.request.LikeRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.brirorio.shortvideo.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A moderator's tools on other people's videos, likes and follows (verifying a user from the
 * profile is in profile/ProfileJobsTest).
 */
@RunWith(AppTestRunner.class)
public class ModeratorToolsTest {

    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
    }

    private static String fresh() {
        return "mod" + new Random().nextInt(1_000_000);
    }

    /** Waits with the app's clock running, so delayed posts and the player move on. */
    private static void runUntil(BooleanSupplier condition) {
        Wait.until(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** The profile screen of that user, as a tap on the user's name opens it. */
    private static UserProfileActivity openProfile(User user) {
        Intent intent = new Intent(AppInstance.getInstance(), UserProfileActivity.class)
                .putExtra("user_id", user.getId()).putExtra("user_name", user.getUserName());
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A row of the list whose text view shows that text, laid out on screen. */
    private static View row(RecyclerView list, int textId, String text) {
        runUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
            return find(list, textId, text) != null;
        });
        return find(list, textId, text);
    }

    private static View find(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the choice of that index in the options dialog. */
    private static void pick(int index) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        ShadowLooper.idleMainLooper();
    }

    private static User serverUser(String id) {
        GetUserRequest request = new GetUserRequest();
        request.setUserId(id);
        return Utilities.getAPI().publicUser(request).blockingGet();
    }

    @Test
    public void moderatorMakesSomeoneElsesVideoPrivateFromTheirProfile() throws Exception {
        User someone = Moderator.newUser(fresh());
        UserVideo clip = postVideo("Someone's clip");
        Moderator.logIn();
        UserProfileActivity profile = openProfile(someone);
        runUntil(() -> fragment(profile.getSupportFragmentManager(), ShowGridVideosFragment.class) != null
                && fragment(profile.getSupportFragmentManager(), ShowGridVideosFragment.class).getView() != null);
        RecyclerView grid = fragment(profile.getSupportFragmentManager(), ShowGridVideosFragment.class).getView().findViewById(R.id.recylerview);
        runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1 && grid.findViewHolderForAdapterPosition(0) != null);

        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, items.getAdapter().getCount());
        pick(0);
        GetVideoRequest request = new GetVideoRequest();
        request.setObjId(clip.getDbId());
        runUntil(() -> Utilities.getAPI().publicVideo(request).blockingGet().getStatus() == 1);
    }

    /** Posts a short ffmpeg-made public video for the logged-in user, as the upload worker sends it. */
    private static UserVideo postVideo(String description) throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=s=160x120:d=2",
                "-f", "lavfi", "-i", "sine=d=2", "-shortest", "-pix_fmt", "yuv420p", clip.getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        MultipartBody.Part video = MultipartBody.Part.createFormData("video", clip.getName(),
                RequestBody.create(MediaType.parse("video/mp4"), clip));
        RequestBody text = RequestBody.create(MediaType.parse("text/plain"), description);
        RequestBody length = RequestBody.create(MediaType.parse("text/plain"), "2");
        return Utilities.getAPI().addVideo(video, null, null, null, null, null, length, null, null, text,
                null, null, null, null, null, null, null, null, null, null, null).blockingGet().getData();
    }

    @Test
    public void moderatorRemovesSomeonesLikeFromTheLikersList() {
        String name = fresh();
        User someone = Moderator.newUser(name);
        LikeRequest like = new LikeRequest();
        like.setPostId("v-hello");
        like.setUserId(someone.getId());
        Utilities.getAPI().addLike(like).blockingGet();
        Moderator.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoPlayerRecyclerView feed = fragment(main.getSupportFragmentManager(), HomeVideosFragment.class).getView().findViewById(R.id.listView);
        runUntil(() -> feed.getVideoObjects().stream().anyMatch(v -> "v-hello".equals(v.getDbId())));
        int index = 0;
        while (!"v-hello".equals(feed.getVideoObjects().get(index).getDbId())) {
            index++;
        }
        feed.scrollToPosition(index);
        int position = index;
        runUntil(() -> feed.findViewHolderForAdapterPosition(position) != null);
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.like_txt).performClick();
        runUntil(() -> fragment(main.getSupportFragmentManager(), LikesFragment.class) != null);
        RecyclerView likers = fragment(main.getSupportFragmentManager(), LikesFragment.class).getView().findViewById(R.id.recylerview);

        row(likers, R.id.username, name).performLongClick();
        assertEquals(main.getString(R.string.remove_like), ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
        pick(0);
        GetLikesRequest request = new GetLikesRequest();
        request.setPostId("v-hello");
        request.setLimit(100);
        runUntil(() -> Utilities.getAPI().publicLikes(request).blockingFirst().stream()
                .noneMatch(l -> someone.getId().equals(l.getUserId())));
    }

    @Test
    public void moderatorMakesAFollowerUnfollow() {
        String name = fresh();
        User someone = Moderator.newUser(name);
        FollowRequest follow = new FollowRequest();
        follow.setUserId("u-anna");
        Utilities.getAPI().addFollow(follow).blockingGet();
        assertTrue(followersOfAnna().contains(someone.getId()));
        Moderator.logIn();
        User anna = serverUser("u-anna");
        UserProfileActivity profile = openProfile(anna);
        runUntil(() -> "anna".contentEquals(((TextView) profile.findViewById(R.id.username_2_txt)).getText()));
        profile.findViewById(R.id.fans_layout).performClick();
        RecyclerView followers = fragment(profile.getSupportFragmentManager(), FollowersFragment.class).getView().findViewById(R.id.recylerview);

        row(followers, R.id.userId, name).performLongClick();
        assertEquals(profile.getString(R.string.unfollow), ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
        pick(0);
        runUntil(() -> !followersOfAnna().contains(someone.getId()));
    }

    @Test
    public void othersGetNoModeratorMenuOnAFollower() {
        Session.logIn("carl@example.com");
        UserProfileActivity profile = openProfile(serverUser("u-anna"));
        runUntil(() -> "anna".contentEquals(((TextView) profile.findViewById(R.id.username_2_txt)).getText()));
        profile.findViewById(R.id.fans_layout).performClick();
        RecyclerView followers = fragment(profile.getSupportFragmentManager(), FollowersFragment.class).getView().findViewById(R.id.recylerview);
        row(followers, R.id.userId, "carl").performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static List<String> followersOfAnna() {
        GetFollowersRequest request = new GetFollowersRequest();
        request.setUserId("u-anna");
        request.setLimit(100);
        return Utilities.getAPI().publicFollowers(request).blockingFirst().stream().map(User::getId)
                .collect(java.util.stream.Collectors.toList());
    }
}
