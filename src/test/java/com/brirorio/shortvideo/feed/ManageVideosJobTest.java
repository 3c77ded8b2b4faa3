package com.brirorio.shortvideo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.ShowGridVideosFragment;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ManageVideosJobTest {

    private static void confirm() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
    }

    @Test
    public void ownerRefreshesAndDeletesFromTheProfileGrid() throws Exception {
        Feed.logIn("carl@example.com");
        UserVideo mine = Feed.postVideo("Carl's clip to delete");
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).getCustomView().performClick();
        Feed.runUntil(() -> Feed.fragment(activity, ShowGridVideosFragment.class) != null
                && Feed.fragment(activity, ShowGridVideosFragment.class).getView() != null);
        RecyclerView grid = Feed.fragment(activity, ShowGridVideosFragment.class).getView().findViewById(R.id.recylerview);
        Feed.runUntil(() -> grid.getAdapter().getItemCount() >= 3 && grid.findViewHolderForAdapterPosition(0) != null);
        int shown = grid.getAdapter().getItemCount();

        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Feed.pick(1);
        Feed.run(500);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, Feed.serverVideo(mine.getDbId()).getStatus());

        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Feed.pick(0);
        confirm();
        Feed.runUntil(() -> grid.getAdapter().getItemCount() == shown - 1);
        assertEquals(102, Feed.serverVideo(mine.getDbId()).getStatus());
    }

    @Test
    public void moderatorOwnerMakesPrivateInTheFeedAndPublicInTheGrid() throws Exception {
        Feed.logIn("max@example.com");
        UserVideo clip = Feed.postVideo("Max's clip to manage");
        VideoPlayerRecyclerView list = Feed.openHome("max@example.com");
        View page = Feed.scrollTo(list, clip.getDbId());
        View dots = page.findViewById(R.id.layout_dots);
        assertEquals(View.VISIBLE, dots.getVisibility());

        dots.performClick();
        Feed.pick(3);
        assertTrue(Feed.shows(ShadowDialog.getLatestDialog(), page.getContext().getString(R.string.already_same_status)));
        confirm();
        dots.performClick();
        Feed.pick(2);
        Feed.runUntil(() -> Feed.serverVideo(clip.getDbId()).getStatus() == 1);

        MainActivity activity = (MainActivity) list.getContext();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).getCustomView().performClick();
        Feed.runUntil(() -> Feed.fragment(activity, ShowGridVideosFragment.class) != null
                && Feed.fragment(activity, ShowGridVideosFragment.class).getView() != null);
        RecyclerView grid = Feed.fragment(activity, ShowGridVideosFragment.class).getView().findViewById(R.id.recylerview);
        Feed.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Feed.pick(3);
        Feed.runUntil(() -> Feed.serverVideo(clip.getDbId()).getStatus() == 0);

        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Feed.pick(0);
        confirm();
        Feed.runUntil(() -> Feed.serverVideo(clip.getDbId()).getStatus() == 102);
    }
}
