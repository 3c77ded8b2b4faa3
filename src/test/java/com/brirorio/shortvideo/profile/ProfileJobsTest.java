/*
 * Exercises profile screens under Robolectric, starting with the own profile tab of the main
 * screen: its video, liked and following lists, its drafts button, and paging and live updates of
 * its grid. For another user's profile it covers follow, share, report, moderator verification and
 * the followers and following lists. It also covers editing the own profile and photo, and the
 * edit screen's user-name checks. Tests seed state through the API or the test backend while some
 * user is logged in, then drive views and poll until the backend or the screen catches up. Private
 * helpers read grids and user lists once they have loaded.
 */
package com.brirorio.shortvideo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.DraftVideosActivity;
import com.brirorio.shortvideo.activities.EditProfileActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.activities.UserProfileActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.events.VideoUploadedEvent;
import com.brirorio.shortvideo.fragments.FollowersFragment;
import com.brirorio.shortvideo.fragments.FollowingFragment;
import com.brirorio.shortvideo.fragments.LikedVideosFragment;
import com.brirorio.shortvideo.fragments.MyProfileFragment;
import com.brirorio.shortvideo.fragments.ShowGridVideosFragment;
import com.brirorio.shortvideo.fragments.UserActionFragment;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.LikeRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Backend;
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.PhoneMedia;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Storage;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.utils.Utilities;
import com.google.android.material.tabs.TabLayout;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** My profile, another user's profile (follow, share, report, verify), their lists, editing mine. */
@RunWith(AppTestRunner.class)
public class ProfileJobsTest {

    @Test
    public void myProfileShowsMyVideosLikesFollowingAndDrafts() {
        Session.logIn("carl@example.com");
        LikeRequest like = new LikeRequest();
        like.setPostId("v-run");
        // The like is made as the logged-in account, so v-run must show in that account's liked
        // grid later.
        Utilities.getAPI().addLike(like).blockingGet();
        MainActivity activity = Screens.openMain();
        // Tab 4 of the main screen is the own-profile tab.
        Screens.tapTab(activity, 4);
        MyProfileFragment profile = Screens.fragment(activity, MyProfileFragment.class);
        View page = profile.getView();
        // Waits until the profile shows the user name before checking the other fields.
        Wait.until(() -> "carl".contentEquals(Screens.text(page, R.id.username2Txt)));
        assertEquals("Carl Diaz", Screens.text(page, R.id.username).trim());
        // The following count is compared with the backend value passed through the app's own
        // count formatting.
        assertEquals(Utilities.format(Backend.user("u-carl").getNoOfFollowing()), Screens.text(page, R.id.followCountTxt));

        // openedFromGrid taps the first tile. Every video handed to the opened screen must belong
        // to the logged-in user.
        List<String> mine = openedFromGrid(activity, ShowGridVideosFragment.class);
        assertTrue(mine.contains("v-hello"));
        for (UserVideo video : AppInstance.getInstance().getVideosFragment()) {
            assertEquals("u-carl", video.getUserId());
        }
        ((TabLayout) page.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 of the profile's tab bar holds the liked-videos grid.
        assertTrue(openedFromGrid(activity, LikedVideosFragment.class).contains("v-run"));

        page.findViewById(R.id.following_layout).performClick();
        // Tapping the following count puts FollowingFragment in left_fragment. Idling the looper
        // lets the fragment transaction finish before it is read.
        ShadowLooper.idleMainLooper();
        Fragment following = activity.getSupportFragmentManager().findFragmentById(R.id.left_fragment);
        assertTrue(following instanceof FollowingFragment);
        assertTrue(listedNames(following).contains("Anna Berg"));
        // Back pops the following list, leaving left_fragment empty.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.left_fragment));

        page.findViewById(R.id.draft_btn).performClick();
        // The drafts button must start the drafts screen.
        Screens.started(activity, DraftVideosActivity.class);
    }

    @Test
    public void anUploadJoinsMyGridAndPagingGoesOnAfterTheLoadedRows() throws Exception {
        String id = Session.logIn("many.clips14@example.com").getId();
        // Posts 25 videos for a fresh account, more than the grid's first load.
        for (int i = 0; i < 25; i++) {
            Backend.postVideo("clip " + i, "1");
        }
        MainActivity activity = Screens.openMain();
        Screens.tapTab(activity, 4);
        Wait.until(() -> "many.clips14".contentEquals(Screens.text(activity, R.id.username2Txt)));
        RecyclerView tiles = Screens.fragment(activity, ShowGridVideosFragment.class).getView().findViewById(R.id.recylerview);
        // The first page holds 20 tiles.
        Wait.until(() -> tiles.getAdapter().getItemCount() == 20);

        // Posts a 26th video and announces it with a VideoUploadedEvent for this user on the
        // default EventBus.
        Backend.postVideo("new clip", "1");
        VideoUploadedEvent uploaded = new VideoUploadedEvent();
        uploaded.setUserId(id);
        EventBus.getDefault().post(uploaded);
        // 20 loaded tiles plus the new video plus the 5 not yet loaded make 26. A duplicated or
        // skipped row would change the count.
        Wait.until(() -> tiles.getAdapter().getItemCount() == 26);
    }

    @Test
    public void followAndUnfollowAnotherUser() {
        String fan = Session.logIn("fan.of.max14@example.com").getId();
        // A fresh fan opens u-max's profile, so the button starts as Follow.
        UserProfileActivity profile = Screens.openProfile("u-max");
        TextView button = profile.findViewById(R.id.follow_unfollow_btn);
        assertEquals("Follow", button.getText().toString());
        // The backend's follower count before the tap, used as the base for both directions.
        long fans = Backend.user("u-max").getNoOfFollowers();

        // Button text and count are checked right after the tap, before the backend is polled.
        // This shows the screen updates them itself.
        button.performClick();
        assertEquals("Unfollow", button.getText().toString());
        assertEquals(Utilities.format(fans + 1), Screens.text(profile, R.id.fan_count_txt));
        Wait.until(() -> Backend.user(fan).getFollowingUsers().contains("u-max"));
        // After the backend records the follow, its follower count is one higher.
        assertEquals(fans + 1, Backend.user("u-max").getNoOfFollowers());

        // Unfollowing reverses the button and the count. The logged-in user kept in AppInstance
        // must also drop u-max from its following list.
        button.performClick();
        assertEquals("Follow", button.getText().toString());
        assertEquals(Utilities.format(fans), Screens.text(profile, R.id.fan_count_txt));
        Wait.until(() -> !Backend.user(fan).getFollowingUsers().contains("u-max"));
        assertFalse(AppInstance.getInstance().getLoggedInUser().getFollowingUsers().contains("u-max"));
    }

    @Test
    public void shareAndReportAnotherUser() {
        // Registers an activity that accepts ACTION_SEND of text/plain, so the share list finds
        // exactly one app.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(AppInstance.getInstance().getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter sendsText = new IntentFilter(Intent.ACTION_SEND);
        sendsText.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception for a malformed type, which is turned into a
            // test failure.
            sendsText.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(AppInstance.getInstance().getPackageManager()).addIntentFilterForActivity(chat, sendsText);
        Session.logIn("sharer14@example.com");
        UserProfileActivity profile = Screens.openProfile("u-anna");

        // The settings button opens UserActionFragment. The looper is advanced by one second of
        // scheduled work and the list polled until it holds the one registered app.
        profile.findViewById(R.id.setting_btn).performClick();
        Fragment share = Screens.shownFragment(profile, UserActionFragment.class);
        RecyclerView apps = share.getView().findViewById(R.id.recylerview);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Wait.until(() -> apps.getAdapter() != null && apps.getAdapter().getItemCount() == 1);
        // Picking that app sends ACTION_SEND to its component with the profile link as the text.
        row(apps, 0).performClick();
        Intent sent = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(chat, sent.getComponent());
        assertEquals(Utilities.getEndpointUrl() + "user/anna", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The first entry of the more-options dialog starts an intent that wraps, in EXTRA_INTENT,
        // a mailto SENDTO whose subject ends with the profile's user path.
        moreOptions(profile);
        Screens.pick(0);
        Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:support@shortclips.example?"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("user/u-anna"));
    }

    @Test
    public void aModeratorVerifiesAUserAndTakesItBack() {
        // A new account starts unverified. The moderator account then opens its profile.
        String newcomer = Session.logIn("newcomer14@example.com").getId();
        assertFalse(Backend.user(newcomer).isVerified());
        Session.logIn("max@example.com");

        UserProfileActivity profile = Screens.openProfile(newcomer);
        AlertDialog options = moreOptions(profile);
        // For an unverified user, the first option is verify.
        assertEquals(profile.getString(R.string.verify_user), options.getListView().getAdapter().getItem(0));
        Screens.pick(0);
        Wait.until(() -> Backend.user(newcomer).isVerified());
        // Verifying the user must leave the content-verified flag unset.
        assertFalse(Backend.user(newcomer).isContentVerified());

        // The profile is reopened so its menu is built from the new state. The first option then
        // becomes remove-verify.
        profile = Screens.openProfile(newcomer);
        options = moreOptions(profile);
        assertEquals(profile.getString(R.string.remove_user_verify), options.getListView().getAdapter().getItem(0));
        Screens.pick(0);
        Wait.until(() -> !Backend.user(newcomer).isVerified());
    }

    @Test
    public void followersAndFollowingListsOfAProfile() {
        Session.logIn("lists14@example.com");
        UserProfileActivity profile = Screens.openProfile("u-anna");

        profile.findViewById(R.id.fans_layout).performClick();
        // Tapping the fans count puts the followers list in the profile's root_freame_layout.
        Fragment followers = profile.getSupportFragmentManager().findFragmentById(R.id.root_freame_layout);
        assertTrue(followers instanceof FollowersFragment);
        List<String> names = listedNames(followers);
        assertTrue(names.contains("Carl Diaz"));
        assertTrue(names.contains("Max Moder"));
        // A follower's row opens their profile.
        Screens.row(followers.getView().findViewById(R.id.recylerview), R.id.userName, "Carl Diaz").performClick();
        // The follower's row must start a profile screen for u-carl.
        assertEquals("u-carl", Screens.started(profile, UserProfileActivity.class).getStringExtra("user_id"));
        // Back closes the list, and idling lets the pop finish before the following count is
        // tapped.
        profile.onBackPressed();
        ShadowLooper.idleMainLooper();

        profile.findViewById(R.id.following_layout).performClick();
        // The following list replaces the content in the same container.
        Fragment following = profile.getSupportFragmentManager().findFragmentById(R.id.root_freame_layout);
        assertTrue(following instanceof FollowingFragment);
        assertTrue(listedNames(following).contains("Max Moder"));
        Screens.row(following.getView().findViewById(R.id.recylerview), R.id.userName, "Max Moder").performClick();
        assertEquals("u-max", Screens.started(profile, UserProfileActivity.class).getStringExtra("user_id"));
        profile.onBackPressed();
        ShadowLooper.idleMainLooper();

        profile.findViewById(R.id.back_btn).performClick();
        // The back button must finish the profile activity.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void editMyProfileAndPhoto() throws Exception {
        // This class has no @Before, so storage is readied here before the photo is written.
        Storage.ready();
        // A 320x240 picture is created in the cache and added to the phone's media, so the picker
        // can offer it at index 0.
        File photo = Media.picture(new File(AppInstance.getInstance().getCacheDir(), "selfie.jpg"), "320x240");
        PhoneMedia.install().add(photo);
        String id = Session.logIn("editor14@example.com").getId();
        // commit writes the preference synchronously before MainActivity is built.
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
        // The controller is kept so the activity can be paused and resumed at the end.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        Screens.tapTab(activity, 4);
        View page = Screens.fragment(activity, MyProfileFragment.class).getView();
        Wait.until(() -> "editor14".contentEquals(Screens.text(page, R.id.username2Txt)));

        // On the own profile, the follow/unfollow button opens the edit screen.
        page.findViewById(R.id.follow_unfollow_btn).performClick();
        EditProfileActivity edit = Screens.next(activity, EditProfileActivity.class);
        edit.findViewById(R.id.changeProfilePicture).performClick();
        // Picking the photo uploads it. The backend then stores a path under ProfilePic/, and the
        // original file must still exist.
        PhoneMedia.pick(edit, 0);
        Wait.until(() -> Backend.user(id).getProfilePic() != null);
        assertTrue(Backend.user(id).getProfilePic().startsWith("ProfilePic/"));
        assertTrue(photo.exists());

        setText(edit, R.id.firstnameEdit, "Edda");
        setText(edit, R.id.lastnameEdit, "Tor");
        setText(edit, R.id.usernameEdit, "edda.tor14");
        setText(edit, R.id.userBioEdit, "Edits things");
        edit.findViewById(R.id.save_btn).performClick();
        // The edit screen finishes once the save has gone through; only then is the backend read.
        Wait.until(edit::isFinishing);
        User saved = Backend.user(id);
        assertEquals("edda.tor14", saved.getUserName());
        assertEquals("Edda", saved.getFirstName());
        assertEquals("Edits things", saved.getBio());
        // The logged-in user cached in AppInstance must carry the new user name as well.
        assertEquals("edda.tor14", AppInstance.getInstance().getLoggedInUser().getUserName());

        // Pausing and resuming the main activity must make the profile tab show the new user name.
        main.pause().resume();
        Wait.until(() -> "edda.tor14".contentEquals(Screens.text(page, R.id.username2Txt)));
    }

    @Test
    public void userNameRules() {
        // The first login creates the account that owns the name owner.of.name14. The second
        // creates the account that tries to take it.
        Session.logIn("owner.of.name14@example.com");
        String id = Session.logIn("wants.name14@example.com").getId();
        MainActivity activity = Screens.openMain();
        activity.openEditProfile();
        EditProfileActivity edit = Screens.next(activity, EditProfileActivity.class);
        setText(edit, R.id.firstnameEdit, "Wanda");
        setText(edit, R.id.lastnameEdit, "Name");
        TextView userName = edit.findViewById(R.id.usernameEdit);

        // Too short: refused on the device, nothing is sent.
        userName.setText("wanda");
        edit.findViewById(R.id.save_btn).performClick();
        // "wanda" is five characters long, and the field's error must be the invalid-format
        // string.
        assertEquals(edit.getString(R.string.user_name_invalid_format), String.valueOf(userName.getError()));
        // A GONE loading view shows the save never reached the request stage.
        assertEquals(View.GONE, edit.findViewById(R.id.loadingView).getVisibility());

        // Taken by another user: the server answers status 1.
        userName.setError(null);
        userName.setText("owner.of.name14");
        edit.findViewById(R.id.save_btn).performClick();
        // The error from the first attempt was cleared above, so this wait ends only on the answer
        // to the second attempt.
        Wait.until(() -> userName.getError() != null);
        assertEquals(edit.getString(R.string.user_name_not_available), userName.getError().toString());
        // The screen stays open, and the backend keeps the account's old user name.
        assertFalse(edit.isFinishing());
        assertEquals("wants.name14", Backend.user(id).getUserName());
    }

    private static AlertDialog moreOptions(UserProfileActivity profile) {
        // Taps the overflow icon and returns the last alert dialog Robolectric recorded, the one
        // that tap showed.
        profile.findViewById(R.id.ic_more).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the first tile of a profile grid and gives the ids of the videos it opens. */
    private static List<String> openedFromGrid(MainActivity activity, Class<? extends Fragment> type) {
        Fragment grid = Screens.fragment(activity, type);
        // Polls until the grid has at least one tile, then opens the first one.
        RecyclerView tiles = grid.getView().findViewById(R.id.recylerview);
        Wait.until(() -> tiles.getAdapter().getItemCount() > 0);
        row(tiles, 0).performClick();
        Screens.started(activity, ShowVideosActivity.class);
        List<String> ids = new ArrayList<>();
        // The ids come from the video list the app keeps in AppInstance for the opened screen, not
        // from the intent.
        for (UserVideo video : AppInstance.getInstance().getVideosFragment()) {
            ids.add(video.getDbId());
        }
        return ids;
    }

    /** The names a followers or following list shows, once it has loaded. */
    private static List<String> listedNames(Fragment list) {
        RecyclerView rows = list.getView().findViewById(R.id.recylerview);
        // Waits for the first rows, then reads every position. row() lays the list out before each
        // read.
        Wait.until(() -> rows.getAdapter().getItemCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Names are trimmed because callers compare them with plain display names.
            names.add(Screens.text(row(rows, i), R.id.userName).trim());
        }
        return names;
    }

    /** The row at that position of a list, laid out. */
    private static View row(RecyclerView list, int position) {
        // Screens.layout runs a layout pass so the layout manager has views to return. A position
        // with no laid-out view still gives null.
        Screens.layout(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void setText(EditProfileActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
