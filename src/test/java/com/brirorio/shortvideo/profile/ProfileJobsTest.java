package com.brirorio.shortvideo.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.account.Screens;
import com.brirorio.shortvideo.activities.DraftVideosActivity;
import com.brirorio.shortvideo.activities.EditProfileActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.activities.UserProfileActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.FollowersFragment;
import com.brirorio.shortvideo.fragments.FollowingFragment;
import com.brirorio.shortvideo.fragments.LikedVideosFragment;
import com.brirorio.shortvideo.fragments.MyProfileFragment;
import com.brirorio.shortvideo.fragments.ShowGridVideosFragment;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.LikeRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.utils.Utilities;
import com.google.android.material.tabs.TabLayout;
import com.lassi.presentation.builder.LassiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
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
        Utilities.getAPI().addLike(like).blockingGet();
        MainActivity activity = Screens.openMain();
        Screens.tapTab(activity, 4);
        MyProfileFragment profile = Screens.page(activity, MyProfileFragment.class);
        View page = profile.getView();
        Wait.until(() -> "carl".contentEquals(text(page, R.id.username2Txt)));
        assertEquals("Carl Diaz", text(page, R.id.username).trim());
        assertEquals(Utilities.format(Screens.onServer("u-carl").getNoOfFollowing()), text(page, R.id.followCountTxt));

        List<String> mine = openedFromGrid(activity, profile, ShowGridVideosFragment.class);
        assertTrue(mine.contains("v-hello"));
        for (UserVideo video : AppInstance.getInstance().getVideosFragment()) {
            assertEquals("u-carl", video.getUserId());
        }
        ((TabLayout) page.findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(openedFromGrid(activity, profile, LikedVideosFragment.class).contains("v-run"));

        page.findViewById(R.id.following_layout).performClick();
        ShadowLooper.idleMainLooper();
        Fragment following = activity.getSupportFragmentManager().findFragmentById(R.id.left_fragment);
        assertTrue(following instanceof FollowingFragment);
        assertTrue(listedNames(following).contains("Anna Berg"));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.left_fragment));

        page.findViewById(R.id.draft_btn).performClick();
        assertEquals(DraftVideosActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followAndUnfollowAnotherUser() {
        String fan = Session.logIn("fan.of.max14@example.com").getId();
        UserProfileActivity profile = openProfile("u-max");
        TextView button = profile.findViewById(R.id.follow_unfollow_btn);
        assertEquals("Follow", button.getText().toString());
        long fans = Screens.onServer("u-max").getNoOfFollowers();

        button.performClick();
        assertEquals("Unfollow", button.getText().toString());
        assertEquals(Utilities.format(fans + 1), text(profile, R.id.fan_count_txt));
        Wait.until(() -> Screens.onServer(fan).getFollowingUsers().contains("u-max"));
        assertEquals(fans + 1, Screens.onServer("u-max").getNoOfFollowers());

        button.performClick();
        assertEquals("Follow", button.getText().toString());
        assertEquals(Utilities.format(fans), text(profile, R.id.fan_count_txt));
        Wait.until(() -> !Screens.onServer(fan).getFollowingUsers().contains("u-max"));
        assertFalse(AppInstance.getInstance().getLoggedInUser().getFollowingUsers().contains("u-max"));
    }

    @Test
    public void shareAndReportAnotherUser() {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(AppInstance.getInstance().getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter sendsText = new IntentFilter(Intent.ACTION_SEND);
        sendsText.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            sendsText.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(AppInstance.getInstance().getPackageManager()).addIntentFilterForActivity(chat, sendsText);
        Session.logIn("sharer14@example.com");
        UserProfileActivity profile = openProfile("u-anna");

        profile.findViewById(R.id.setting_btn).performClick();
        Fragment share = Screens.shown(profile, "UserActionFragment");
        RecyclerView apps = share.getView().findViewById(R.id.recylerview);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Wait.until(() -> apps.getAdapter() != null && apps.getAdapter().getItemCount() == 1);
        row(apps, 0).performClick();
        Intent sent = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(chat, sent.getComponent());
        assertEquals(Utilities.getEndpointUrl() + "user/anna", sent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(moreOptions(profile)).clickOnItem(0);
        Intent mail = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:support@shortclips.example?"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("user/u-anna"));
    }

    @Test
    public void aModeratorVerifiesAUserAndTakesItBack() {
        String newcomer = Session.logIn("newcomer14@example.com").getId();
        assertFalse(Screens.onServer(newcomer).isVerified());
        Screens.logIn("max@example.com", "facebook");

        UserProfileActivity profile = openProfile(newcomer);
        AlertDialog options = moreOptions(profile);
        assertEquals(profile.getString(R.string.verify_user), options.getListView().getAdapter().getItem(0));
        shadowOf(options).clickOnItem(0);
        Wait.until(() -> Screens.onServer(newcomer).isVerified());
        assertFalse(Screens.onServer(newcomer).isContentVerified());

        profile = openProfile(newcomer);
        options = moreOptions(profile);
        assertEquals(profile.getString(R.string.remove_user_verify), options.getListView().getAdapter().getItem(0));
        shadowOf(options).clickOnItem(0);
        Wait.until(() -> !Screens.onServer(newcomer).isVerified());
    }

    @Test
    public void followersAndFollowingListsOfAProfile() {
        Session.logIn("lists14@example.com");
        UserProfileActivity profile = openProfile("u-anna");

        profile.findViewById(R.id.fans_layout).performClick();
        Fragment followers = profile.getSupportFragmentManager().findFragmentById(R.id.root_freame_layout);
        assertTrue(followers instanceof FollowersFragment);
        List<String> names = listedNames(followers);
        assertTrue(names.contains("Carl Diaz"));
        assertTrue(names.contains("Max Moder"));
        profile.onBackPressed();
        ShadowLooper.idleMainLooper();

        profile.findViewById(R.id.following_layout).performClick();
        Fragment following = profile.getSupportFragmentManager().findFragmentById(R.id.root_freame_layout);
        assertTrue(following instanceof FollowingFragment);
        assertTrue(listedNames(following).contains("Max Moder"));
        profile.onBackPressed();
        ShadowLooper.idleMainLooper();

        profile.findViewById(R.id.back_btn).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void editMyProfileAndPhoto() throws Exception {
        File photo = photoInGallery();
        String id = Session.logIn("editor14@example.com").getId();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
        MainActivity activity = main.setup().get();
        Screens.tapTab(activity, 4);
        View page = Screens.page(activity, MyProfileFragment.class).getView();
        Wait.until(() -> "editor14".contentEquals(text(page, R.id.username2Txt)));

        page.findViewById(R.id.follow_unfollow_btn).performClick();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.changeProfilePicture).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        LassiActivity lassi = Robolectric.buildActivity(LassiActivity.class, picker).setup().get();
        ViewGroup pickerRoot = (ViewGroup) ((ViewGroup) lassi.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf((ListView) pickerRoot.getChildAt(0)).performItemClick(0);
        shadowOf(edit).receiveResult(picker, shadowOf(lassi).getResultCode(), shadowOf(lassi).getResultIntent());
        Wait.until(() -> Screens.onServer(id).getProfilePic() != null);
        assertTrue(Screens.onServer(id).getProfilePic().startsWith("ProfilePic/"));
        assertTrue(photo.exists());

        setText(edit, R.id.firstnameEdit, "Edda");
        setText(edit, R.id.lastnameEdit, "Tor");
        setText(edit, R.id.usernameEdit, "edda.tor14");
        setText(edit, R.id.userBioEdit, "Edits things");
        edit.findViewById(R.id.save_btn).performClick();
        Wait.until(edit::isFinishing);
        User saved = Screens.onServer(id);
        assertEquals("edda.tor14", saved.getUserName());
        assertEquals("Edda", saved.getFirstName());
        assertEquals("Edits things", saved.getBio());
        assertEquals("edda.tor14", AppInstance.getInstance().getLoggedInUser().getUserName());

        main.pause().resume();
        Wait.until(() -> "edda.tor14".contentEquals(text(page, R.id.username2Txt)));
    }

    @Test
    public void userNameRules() {
        Session.logIn("owner.of.name14@example.com");
        String id = Session.logIn("wants.name14@example.com").getId();
        MainActivity activity = Screens.openMain();
        activity.openEditProfile();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        setText(edit, R.id.firstnameEdit, "Wanda");
        setText(edit, R.id.lastnameEdit, "Name");
        TextView userName = edit.findViewById(R.id.usernameEdit);

        // Too short: refused on the device, nothing is sent.
        userName.setText("wanda");
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals(edit.getString(R.string.user_name_invalid_format), String.valueOf(userName.getError()));
        assertEquals(View.GONE, edit.findViewById(R.id.loadingView).getVisibility());

        // Taken by another user: the server answers status 1.
        userName.setError(null);
        userName.setText("owner.of.name14");
        edit.findViewById(R.id.save_btn).performClick();
        Wait.until(() -> userName.getError() != null);
        assertEquals(edit.getString(R.string.user_name_not_available), userName.getError().toString());
        assertFalse(edit.isFinishing());
        assertEquals("wants.name14", Screens.onServer(id).getUserName());
        assertNotNull(Screens.onServer(id).getId());
    }

    /** Opens another user's profile as BaseActivity.openUserProfile does from an avatar. */
    private static UserProfileActivity openProfile(String userId) {
        MainActivity activity = Screens.openMain();
        activity.openUserProfile(userId, null);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Wait.until(() -> text(profile, R.id.username_2_txt).length() > 0);
        return profile;
    }

    private static AlertDialog moreOptions(UserProfileActivity profile) {
        profile.findViewById(R.id.ic_more).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the first tile of a profile grid and gives the ids of the videos it opens. */
    private static List<String> openedFromGrid(MainActivity activity, MyProfileFragment profile, Class<? extends Fragment> type) {
        Fragment grid = null;
        for (Fragment fragment : profile.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                grid = fragment;
            }
        }
        RecyclerView tiles = grid.getView().findViewById(R.id.recylerview);
        Wait.until(() -> tiles.getAdapter().getItemCount() > 0);
        row(tiles, 0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowVideosActivity.class.getName(), open.getComponent().getClassName());
        List<String> ids = new ArrayList<>();
        for (UserVideo video : AppInstance.getInstance().getVideosFragment()) {
            ids.add(video.getDbId());
        }
        return ids;
    }

    /** The names a followers or following list shows, once it has loaded. */
    private static List<String> listedNames(Fragment list) {
        RecyclerView rows = list.getView().findViewById(R.id.recylerview);
        Wait.until(() -> rows.getAdapter().getItemCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            names.add(text(row(rows, i), R.id.userName).trim());
        }
        return names;
    }

    private static View row(RecyclerView list, int position) {
        if (list.getChildCount() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
        }
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static void setText(EditProfileActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A photo on the phone: in the gallery (MediaStore) and readable, on mounted storage. */
    private static File photoInGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Gallery.photo = new File(AppInstance.getInstance().getCacheDir(), "selfie.jpg");
        Process ffmpeg = new ProcessBuilder(System.getProperty("shortvideo.ffmpeg", "ffmpeg"), "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=s=320x240", "-frames:v", "1", Gallery.photo.getAbsolutePath())
                .redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(AppInstance.getInstance().getContentResolver()).registerInputStreamSupplier(
                Uri.parse(Gallery.photo.getAbsolutePath()), () -> {
                    try {
                        return new FileInputStream(Gallery.photo);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                });
        return Gallery.photo;
    }

    /** The phone's media store, holding one photo. */
    public static class Gallery extends ContentProvider {
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME});
            if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                cursor.addRow(new Object[]{photo.getAbsolutePath(), photo.getName()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
