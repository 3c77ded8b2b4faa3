/*
 * Tests the owner's menu for their own videos from the profile grid and the feed. Each test first
 * posts a new video through Backend as the logged-in account. It then opens the grid's long-press
 * menu or the page's dots menu, picks an entry by index, and, where a dialog asks, calls
 * confirm(). Outcomes are read as the video's status on the backend, so each step's status is an
 * exact value.
 */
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
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Backend;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ManageVideosJobTest {

    /**
     * Presses the positive button of the dialog shown last. It must follow the menu pick that
     * opens that dialog.
     */
    private static void confirm() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(dialog, WhichButton.POSITIVE).performClick();
    }

    @Test
    public void ownerRefreshesAndDeletesFromTheProfileGrid() throws Exception {
        Session.logIn("carl@example.com");
        UserVideo mine = Backend.postVideo("Carl's clip to delete");
        RecyclerView grid = Feed.profileGrid(Screens.openMain());
        // Position 0 is treated as the video just posted. The wait needs at least three items and
        // a bound holder at position 0.
        Wait.runUntil(() -> grid.getAdapter().getItemCount() >= 3 && grid.findViewHolderForAdapterPosition(0) != null);
        int shown = grid.getAdapter().getItemCount();

        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Picks entry 1. After 500 ms no toast may have appeared, and the video's status must
        // still be 0.
        Screens.pick(1);
        Wait.run(500);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, Backend.video(mine.getDbId()).getStatus());

        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // Entry 0 plus confirmation must leave the grid one item shorter and set the server status
        // to 102.
        Screens.pick(0);
        confirm();
        Wait.runUntil(() -> grid.getAdapter().getItemCount() == shown - 1);
        assertEquals(102, Backend.video(mine.getDbId()).getStatus());
    }

    @Test
    public void moderatorOwnerMakesPrivateInTheFeedAndPublicInTheGrid() throws Exception {
        Session.logIn("max@example.com");
        UserVideo clip = Backend.postVideo("Max's clip to manage");
        VideoPlayerRecyclerView list = Feed.openHome("max@example.com");
        View page = Feed.scrollTo(list, clip.getDbId());
        View dots = page.findViewById(R.id.layout_dots);
        // The dots menu is shown on the page of a video the logged-in account owns.
        assertEquals(View.VISIBLE, dots.getVisibility());

        dots.performClick();
        // Entry 3 on the new video opens a dialog with the already_same_status text, and confirm()
        // then closes it.
        Screens.pick(3);
        assertTrue(Screens.shows(ShadowDialog.getLatestDialog(), page.getContext().getString(R.string.already_same_status)));
        confirm();
        dots.performClick();
        // Entry 2 moves the status to 1, entry 3 moves it back to 0, and entry 2 again moves it to
        // 1. Each step waits for the server.
        Screens.pick(2);
        Wait.runUntil(() -> Backend.video(clip.getDbId()).getStatus() == 1);
        // Once the answer is in, the menu knows the change: public again is sent, then private.
        Wait.run(500);
        dots.performClick();
        Screens.pick(3);
        Wait.runUntil(() -> Backend.video(clip.getDbId()).getStatus() == 0);
        Wait.run(500);
        dots.performClick();
        Screens.pick(2);
        Wait.runUntil(() -> Backend.video(clip.getDbId()).getStatus() == 1);

        // The same entries in the grid's long-press menu must give the same statuses, starting
        // from the 1 the feed steps left.
        RecyclerView grid = Feed.profileGrid((MainActivity) list.getContext());
        Wait.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Screens.pick(3);
        Wait.runUntil(() -> Backend.video(clip.getDbId()).getStatus() == 0);
        Wait.run(500);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Screens.pick(2);
        Wait.runUntil(() -> Backend.video(clip.getDbId()).getStatus() == 1);
    }
}
