/*
 * Drives the app under Robolectric to check what a moderator account can do to other users'
 * content. It can change the status of a clip from its owner's profile grid, remove someone's like
 * from a video's likers list and make a follower unfollow. A non-moderator's long press on a
 * follower row must open no dialog. Most tests first log in a freshly named user and set up that
 * user's data through the API or the test backend. They then log in as the moderator, long-press
 * the target row, pick the first menu entry and poll the API until the change shows.
 */
package com.brirorio.shortvideo.moderator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.UserProfileActivity;
import com.brirorio.shortvideo.fragments.FollowersFragment;
import com.brirorio.shortvideo.fragments.HomeVideosFragment;
import com.brirorio.shortvideo.fragments.LikesFragment;
import com.brirorio.shortvideo.fragments.ShowGridVideosFragment;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.FollowRequest;
import com.brirorio.shortvideo.request.GetFollowersRequest;
import com.brirorio.shortvideo.request.GetLikesRequest;
import com.brirorio.shortvideo.request.LikeRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Backend;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Storage;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.brirorio.shortvideo.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Random;

/**
 * A moderator's tools on other people's videos, likes and follows (verifying a user from the
 * profile is in profile/ProfileJobsTest).
 */
@RunWith(AppTestRunner.class)
public class ModeratorToolsTest {

    /**
     * Runs before each test, so storage is prepared before any test logs in or posts a clip.
     */
    @Before
    public void storageReady() {
        Storage.ready();
    }

    /** A new e-mail account, logged in; its user name is the e-mail's name. */
    private static User newUser(String name) {
        // Session.logIn leaves this user as the current session, so API calls made before the next
        // logIn act as this user.
        return Session.logIn(name + "@example.com");
    }

    private static String fresh() {
        // A random number below one million keeps user names apart across runs against the same
        // backend, for example mod48213.
        return "mod" + new Random().nextInt(1_000_000);
    }

    /** A row of the list whose text view shows that text, once it is listed. */
    private static View row(RecyclerView list, int textId, String text) {
        // The list fills asynchronously, so this polls until the row exists. The row is looked up
        // again afterwards because the lambda's result is not kept.
        Wait.runUntil(() -> Screens.row(list, textId, text) != null);
        return Screens.row(list, textId, text);
    }

    @Test
    public void moderatorMakesSomeoneElsesVideoPrivateFromTheirProfile() throws Exception {
        // The clip is posted while the new user is logged in, so it belongs to that user.
        User someone = newUser(fresh());
        UserVideo clip = Backend.postVideo("Someone's clip");
        Session.logIn("max@example.com");
        UserProfileActivity profile = Screens.openProfile(someone.getId());
        RecyclerView grid = Screens.shownFragment(profile, ShowGridVideosFragment.class).getView().findViewById(R.id.recylerview);
        // The grid must hold exactly one item, the new user's only clip, and a bound view holder
        // at position 0 before it can be long-pressed.
        Wait.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1 && grid.findViewHolderForAdapterPosition(0) != null);

        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The moderator's long press on a tile offers exactly two entries.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        Screens.pick(0);
        // Polls the backend copy of the clip until its status field reads 1, the change the first
        // menu entry must cause.
        Wait.runUntil(() -> Backend.video(clip.getDbId()).getStatus() == 1);
    }

    @Test
    public void moderatorRemovesSomeonesLikeFromTheLikersList() {
        String name = fresh();
        User someone = newUser(name);
        LikeRequest like = new LikeRequest();
        // The like targets the seeded video v-hello. It is made in the new user's session with
        // that user's id set explicitly.
        like.setPostId("v-hello");
        like.setUserId(someone.getId());
        // blockingGet waits for the call to finish, so the like exists before the moderator looks
        // at the list.
        Utilities.getAPI().addLike(like).blockingGet();
        Session.logIn("max@example.com");
        MainActivity main = Screens.openMain();
        VideoPlayerRecyclerView feed = Screens.fragment(main, HomeVideosFragment.class).getView().findViewById(R.id.listView);
        // Waits until the home feed holds v-hello and then finds its index by a linear scan. The
        // scan cannot run past the end because the wait has already proved the id is present.
        Wait.runUntil(() -> feed.getVideoObjects().stream().anyMatch(v -> "v-hello".equals(v.getDbId())));
        int index = 0;
        while (!"v-hello".equals(feed.getVideoObjects().get(index).getDbId())) {
            index++;
        }
        feed.scrollToPosition(index);
        // A final copy of the loop index, needed because the lambda below cannot capture the
        // mutated variable.
        int position = index;
        Wait.runUntil(() -> feed.findViewHolderForAdapterPosition(position) != null);
        // Tapping the like count of that feed item opens the likers list as a fragment of the main
        // activity.
        feed.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.like_txt).performClick();
        RecyclerView likers = Screens.shownFragment(main, LikesFragment.class).getView().findViewById(R.id.recylerview);

        row(likers, R.id.username, name).performLongClick();
        // The first dialog entry must be the remove-like string, so that pick(0) is known to
        // remove the like.
        assertEquals(main.getString(R.string.remove_like), ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
        Screens.pick(0);
        GetLikesRequest request = new GetLikesRequest();
        request.setPostId("v-hello");
        // Up to 100 likes of the video are read back. The wait ends once none of them belongs to
        // the new user.
        request.setLimit(100);
        Wait.runUntil(() -> Utilities.getAPI().publicLikes(request).blockingFirst().stream()
                .noneMatch(l -> someone.getId().equals(l.getUserId())));
    }

    @Test
    public void moderatorMakesAFollowerUnfollow() {
        String name = fresh();
        User someone = newUser(name);
        // No user id is set on the request, so the follow is made by whoever is logged in, here
        // the new user. The assertion right after confirms this.
        FollowRequest follow = new FollowRequest();
        follow.setUserId("u-anna");
        Utilities.getAPI().addFollow(follow).blockingGet();
        assertTrue(followersOfAnna().contains(someone.getId()));
        Session.logIn("max@example.com");
        UserProfileActivity profile = Screens.openProfile("u-anna");
        // Tapping the fans count opens the followers list inside the profile activity.
        profile.findViewById(R.id.fans_layout).performClick();
        RecyclerView followers = Screens.fragment(profile, FollowersFragment.class).getView().findViewById(R.id.recylerview);

        // In the followers list, the text matching the user name sits in the view with id userId.
        row(followers, R.id.userId, name).performLongClick();
        assertEquals(profile.getString(R.string.unfollow), ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
        Screens.pick(0);
        // Polls the followers list until the new user's id is gone.
        Wait.runUntil(() -> !followersOfAnna().contains(someone.getId()));
    }

    @Test
    public void othersGetNoModeratorMenuOnAFollower() {
        // Logs in a seeded account that follows u-anna but is not the moderator, and long-presses
        // its own row.
        Session.logIn("carl@example.com");
        UserProfileActivity profile = Screens.openProfile("u-anna");
        profile.findViewById(R.id.fans_layout).performClick();
        RecyclerView followers = Screens.fragment(profile, FollowersFragment.class).getView().findViewById(R.id.recylerview);
        row(followers, R.id.userId, "carl").performLongClick();
        // Robolectric clears its latest-dialog record between tests, so null here means the long
        // press showed no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Reads up to 100 followers of u-anna and keeps only their ids. blockingFirst takes the first
     * emission of the API's observable.
     */
    private static List<String> followersOfAnna() {
        GetFollowersRequest request = new GetFollowersRequest();
        request.setUserId("u-anna");
        request.setLimit(100);
        return Utilities.getAPI().publicFollowers(request).blockingFirst().stream().map(User::getId)
                .collect(java.util.stream.Collectors.toList());
    }
}
