/*
 * Drives the comments sheet of a feed video through the app's UI under Robolectric and checks each
 * outcome on the screen and through the server API. openComments logs in, swipes the home feed to
 * a video, taps its comment button and stores the sheet and page in fields. row, send and the
 * assertions read those fields, so openComments must run first in each test. row finds a comment
 * by its text by scrolling each adapter position into view, while onServer reads the same comments
 * back through the API. The tests post, reply with a mention, delete, report and send empty text,
 * and undo the server changes they leave.
 */
package com.brirorio.shortvideo.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.fragments.CommentsFragment;
import com.brirorio.shortvideo.models.Comment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class CommentsJobTest {

    /**
     * The open comments sheet. openComments sets it, and row and send use it, so neither helper
     * works before openComments has run in the same test.
     */
    private View sheet;

    /**
     * The feed page of the video whose comments are open. It is kept so the count beside the
     * page's comment button can be checked after posting.
     */
    private View page;

    /**
     * Returns only once a row containing "Great run!" is shown. Any video passed here must
     * therefore already hold a comment with that text.
     */
    private View openComments(String email, String videoId) {
        VideoPlayerRecyclerView list = Feed.openHome(email);
        page = Feed.scrollTo(list, videoId);
        page.findViewById(R.id.layoutVideoComments).performClick();
        // The cast holds because the feed list's context is the activity that hosts the sheet.
        sheet = Screens.shownFragment((FragmentActivity) list.getContext(), CommentsFragment.class).getView();
        Wait.runUntil(() -> row("Great run!") != null);
        return sheet;
    }

    /** The comment row showing this text, scrolled into view, or null. */
    private View row(String text) {
        // Searches by adapter position instead of the visible children, because rows that are off
        // screen have no view holder until they are scrolled to.
        RecyclerView rows = sheet.findViewById(R.id.recylerview);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and the main looper is idled for 20 ms so the
            // row gets laid out and bound before it is looked up.
            rows.scrollToPosition(i);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            // A holder can still be missing after the scroll, and a row without a message view
            // gives null. Both cases are skipped, not matched.
            TextView message = holder == null ? null : holder.itemView.findViewById(R.id.message);
            // The match uses contains, so the first row in adapter order whose message includes
            // the text is returned.
            if (message != null && message.getText().toString().contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    private void send(String text) {
        // setText replaces whatever the input holds. The reply step in the test appends instead,
        // to keep any text already in the field.
        EditText edit = sheet.findViewById(R.id.messageEdit);
        edit.setText(text);
        sheet.findViewById(R.id.sendBtn).performClick();
    }

    private static Comment onServer(String videoId, String parentId, String text) {
        // Reads up to 100 comments under the video with the given parent id. The tests pass null
        // for top-level comments and the posted comment's id for its replies. The first comment
        // whose text contains the given text is returned, or null if none does.
        GetCommentsRequest request = new GetCommentsRequest();
        request.setPostId(videoId);
        request.setParentCommentId(parentId);
        request.setLimit(100);
        // blockingFirst makes the API call synchronous, so the result is ready when the method
        // returns.
        List<Comment> comments = Utilities.getAPI().publicComments(request).blockingFirst();
        for (Comment c : comments) {
            if (c.getComment() != null && c.getComment().contains(text)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void readPostReplyWithMentionAndDeleteOwn() {
        openComments("carl@example.com", "v-run");
        // Read from the backend before posting to give the expected headers. For example, 41
        // should show as "Comments(" plus Utilities.format(41) plus ")", and the value for 42
        // after posting.
        long count = Backend.video("v-run").getNoOfComments();
        assertEquals("Comments(" + Utilities.format(count) + ")", Screens.text(sheet, R.id.commentCount));
        // Expanding the replies under the known comment must reveal the reply that mentions the
        // logged-in user.
        row("Great run!").findViewById(R.id.showCommentReplies).performClick();
        Wait.runUntil(() -> row("Thanks @carl") != null);

        send("So fast!");
        Wait.runUntil(() -> row("So fast!") != null);
        Comment posted = onServer("v-run", null, "So fast!");
        assertNotNull(posted);
        // The post must raise both counters by one: the sheet's header and the number on the feed
        // page behind it.
        assertEquals("Comments(" + Utilities.format(count + 1) + ")", Screens.text(sheet, R.id.commentCount));
        assertEquals(Utilities.format(count + 1), Screens.text(page, R.id.comment_txt));

        // Tapping reply on the new comment shows the reply bar, and the following reply goes under
        // that comment.
        row("So fast!").findViewById(R.id.replyOnComment).performClick();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.layoutReply).getVisibility());
        EditText edit = sheet.findViewById(R.id.messageEdit);
        // Typing the at sign and a name must bring up the suggestion list. The test then picks its
        // first entry.
        edit.getText().append("@anna");
        RecyclerView suggestions = sheet.findViewById(R.id.suggestions_list);
        Wait.runUntil(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getChildCount() > 0);
        suggestions.getChildAt(0).performClick();
        edit.getText().append(" come along");
        sheet.findViewById(R.id.sendBtn).performClick();
        // The reply is looked up with the posted comment's id as parent, so this waits until the
        // server has stored it.
        Wait.runUntil(() -> onServer("v-run", posted.getCommentId(), "come along") != null);
        Comment reply = onServer("v-run", posted.getCommentId(), "come along");
        // The stored text must begin with the completed mention and a space, and the mentions map
        // must tie the name "anna" to the id "u-anna".
        assertTrue(reply.getComment().startsWith("@anna "));
        assertEquals("u-anna", reply.getMentionsMap().get("anna"));
        Wait.runUntil(() -> row("come along") != null);

        // A long-press opens the comment's menu. Entry 0 asks for confirmation, and the dialog's
        // positive button carries out the delete.
        row("So fast!").performLongClick();
        Screens.pick(0);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
        Wait.runUntil(() -> row("So fast!") == null);
        assertEquals(null, onServer("v-run", null, "So fast!"));
        // After the parent is deleted, the video's total equals the value read before posting. The
        // test so leaves the count as it found it.
        assertEquals(count, Backend.video("v-run").getNoOfComments());
    }

    @Test
    public void aModeratorReportsSomeonesComment() {
        // The spam comment is posted straight through the API under one account. The sheet is then
        // opened as a second account, which reports it.
        Session.logIn("carl@example.com");
        CommentRequest request = new CommentRequest();
        request.setPostId("v-run");
        request.setComment("Buy followers here");
        Comment spam = Utilities.getAPI().addComment(request).blockingGet().getComment();
        openComments("max@example.com", "v-run");
        Wait.runUntil(() -> row("Buy followers here") != null);

        row("Buy followers here").performLongClick();
        // Menu entry 1 is the report action. The row must then show the app's comment_reported
        // text, and the server must give the comment status 2.
        Screens.pick(1);
        Wait.runUntil(() -> row(sheet.getContext().getString(R.string.comment_reported)) != null);
        assertEquals(2, onServer("v-run", null, "Buy followers here").getStatus());
        // Removes the spam comment through the API so that later runs do not find it. request()
        // builds the call from the comment's id.
        Utilities.getAPI().removeComment(request(spam)).blockingGet();
    }

    @Test
    public void emptyCommentsAreNotAdded() {
        openComments("carl@example.com", "v-run");
        long count = Backend.video("v-run").getNoOfComments();
        RecyclerView rows = sheet.findViewById(R.id.recylerview);
        // The row count before sending is the baseline. Neither empty send may change it.
        int shown = rows.getAdapter().getItemCount();

        send("");
        // With empty text, no sending starts: the progress view is still gone right after the
        // click.
        assertEquals(View.GONE, sheet.findViewById(R.id.send_progress).getVisibility());
        send("   ");
        // Whitespace-only text is checked the same way. The test waits for the send button to
        // return, then lets 500 ms pass so that a late insert would show.
        Wait.runUntil(() -> sheet.findViewById(R.id.sendBtn).getVisibility() == View.VISIBLE);
        Wait.run(500);
        assertEquals(shown, rows.getAdapter().getItemCount());
        assertEquals("Comments(" + Utilities.format(count) + ")", Screens.text(sheet, R.id.commentCount));
        assertEquals(count, Backend.video("v-run").getNoOfComments());
    }

    /**
     * Builds a request that names a comment on the shared video by its id. The report test passes
     * it to removeComment.
     */
    private static CommentRequest request(Comment comment) {
        CommentRequest request = new CommentRequest();
        request.setCommentId(comment.getCommentId());
        request.setPostId("v-run");
        return request;
    }

}
