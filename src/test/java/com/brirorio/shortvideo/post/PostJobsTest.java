/*
 * Tests the path from the video editor's Next button to the post screen and on to a background
 * upload. The SystemJobs shadow captures each enqueued upload intent so the test can run it on
 * demand. Most tests generate a short clip with Media.video, open it in the editor and fill the
 * post form. They press upload, run the queued UploadWorker work and read the result back from the
 * server and the local database. The cases are a full captioned post, the daily limit that offers
 * an unverified user a draft, a failed upload kept pending and retried, and a draft saved and
 * reopened.
 */
package com.brirorio.shortvideo.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.DraftVideosActivity;
import com.brirorio.shortvideo.activities.EditorActivity;
import com.brirorio.shortvideo.activities.PendingUploadVideosActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.fragments.CreatePostFragment;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.testing.AppTestRunner;
import com.brirorio.shortvideo.testing.Backend;
import com.brirorio.shortvideo.testing.Media;
import com.brirorio.shortvideo.testing.ProbedRetriever;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Session;
import com.brirorio.shortvideo.testing.Storage;
import com.brirorio.shortvideo.testing.Wait;
import com.brirorio.shortvideo.ui.TagView;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.worker.UploadWorker;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Both shadows are active for every test here. SystemJobs records each work item enqueued through
 * the JobScheduler.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = {ProbedRetriever.class, SystemJobs.class})
public class PostJobsTest {

    // The app's external files directory, where each test writes its generated clip.
    private File dir;

    @Before
    public void setUp() {
        Storage.ready();
        dir = AppInstance.getInstance().getExternalFilesDir(null);
        Media.usePlayer();
        // QUEUED is a static list shared by all tests. It is cleared before each one so that work
        // queued earlier is never run again.
        SystemJobs.QUEUED.clear();
    }

    @Test
    public void captionedPostIsUploadedInTheBackgroundAndListedByTheServer() throws Exception {
        User me = Session.logIn(newEmail());
        // An 8-second 160x120 clip. The length check on the server copy expects 8.
        CreatePostFragment post = postScreen(Media.video(new File(dir, "post.mp4"), 8, "160x120", true));
        View screen = post.requireView();
        TagView tags = screen.findViewById(R.id.tags);
        // Waits for suggested tags, then taps the first one, which writes it into the caption.
        Wait.until(() -> tags.getChildCount() > 0);
        tags.getChildAt(0).performClick();
        MentionsEditText caption = screen.findViewById(R.id.message_edit);
        // The caption text right after the tag tap, kept to compare with the posted description.
        String tag = caption.getText().toString();
        // Typing @anna brings up mention suggestions. Picking the first links the mention, which
        // the mentions map check below confirms maps anna to u-anna.
        caption.getText().append(" sunny day @anna");
        RecyclerView suggestions = screen.findViewById(R.id.suggestions_list);
        Wait.until(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getChildCount() > 0);
        suggestions.getChildAt(0).performClick();
        ((Spinner) screen.findViewById(R.id.spinner_languages)).setSelection(1);
        // The language spinner was set to position 1 just above, and the posted language must
        // equal entry 0 of contentLanguages, so position 1 maps to the first language. Each switch
        // is then toggled once, and the checks below expect video type 0, comments not blocked and
        // duets allowed.
        screen.findViewById(R.id.switchPublic).performClick();
        screen.findViewById(R.id.switchComments).performClick();
        screen.findViewById(R.id.allowDuet).performClick();
        screen.findViewById(R.id.cbAgree).performClick();
        screen.findViewById(R.id.uploadPostButton).performClick();

        // Waits until the post screen has enqueued its upload, and only then checks the scheduled
        // dialog.
        Wait.until(() -> !SystemJobs.QUEUED.isEmpty());
        assertDialogSays(R.string.upload_scheduled);
        // Runs the queued upload on a worker thread. The call returns when the work ends and
        // rethrows any failure as an AssertionError.
        SystemJobs.runQueued(UploadWorker.class);

        // The account is new and has posted once, so the first listed video is this upload.
        UserVideo listed = serverVideosOf(me).get(0);
        // The tag text is cut at its first '(' (for example "x(3 videos)" becomes "x"), and the
        // description only has to start with that part.
        assertTrue(listed.getDescription(), listed.getDescription().startsWith(tag.replaceFirst("\\(.*", "")));
        assertTrue(listed.getDescription(), listed.getDescription().endsWith("sunny day @anna"));
        assertEquals("u-anna", listed.getMentionsMap().get("anna"));
        assertEquals(0, listed.getVideoType());
        assertFalse(listed.isBlockComments());
        assertTrue(listed.isAllowDuet());
        assertEquals(Utilities.contentLanguages().get(0).getCode().toUpperCase(), listed.getLang());
        // A non-empty sound id, a length of 8 and a thumbnail must all reach the server with the
        // video.
        assertFalse(listed.getVideoSoundId().isEmpty());
        assertEquals(8, listed.getLength());
        assertNotNull(listed.getThumbnail());
        // After a successful upload, no video is left in the local pending table.
        assertTrue(DbHelper.getInstance().getLocalVideoObjects().isEmpty());
    }

    @Test
    public void unverifiedUserWithFourUploadsTodayIsOfferedADraftInstead() throws Exception {
        User me = Session.logIn(newEmail());
        // Four uploads today for an unverified account; the limit dialog is expected to name the
        // count 4.
        for (int i = 0; i < 4; i++) {
            Backend.postVideo("upload " + i);
        }
        assertFalse(me.isVerified());
        View screen = postScreen(Media.video(new File(dir, "limit.mp4"), 8, "160x120", true)).requireView();
        ((Spinner) screen.findViewById(R.id.spinner_languages)).setSelection(1);
        screen.findViewById(R.id.cbAgree).performClick();
        screen.findViewById(R.id.uploadPostButton).performClick();

        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertDialogSays(AppInstance.getInstance().getString(R.string.max_video_count_exceeded, "4"));
        // Accepting the limit dialog must store a draft instead: nothing is queued and exactly one
        // draft exists.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        assertTrue(SystemJobs.QUEUED.isEmpty());
        List<UserVideo> drafts = DbHelper.getInstance().getDraftVideoObjects();
        assertEquals(1, drafts.size());
        // The draft's file must sit in the drafts folder under the app's internal files directory.
        assertEquals(new File(AppInstance.getInstance().getFilesDir(), "drafts"), new File(drafts.get(0).getFilePath()).getParentFile());
    }

    @Test
    public void failedUploadStaysPendingAndIsRetriedFromThePendingList() throws Exception {
        User me = Session.logIn(newEmail());
        View screen = postScreen(Media.video(new File(dir, "retry.mp4"), 8, "160x120", true)).requireView();
        ((Spinner) screen.findViewById(R.id.spinner_languages)).setSelection(1);
        screen.findViewById(R.id.cbAgree).performClick();
        screen.findViewById(R.id.uploadPostButton).performClick();
        Wait.until(() -> !SystemJobs.QUEUED.isEmpty());

        // The session the upload runs under is one the server no longer accepts.
        AppInstance.getInstance().getLoggedInUser().setToken("expired-" + UUID.randomUUID());
        // runQueued would throw if the work threw, so reaching the next line shows the worker
        // handled the rejected token itself.
        SystemJobs.runQueued(UploadWorker.class);
        NotificationManager notifications = (NotificationManager) AppInstance.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 11115 must carry the upload-error title, and the video
        // stays in the local table.
        assertEquals(AppInstance.getInstance().getString(R.string.upload_error),
                shadowOf(notifications).getNotification(11115).extras.getCharSequence("android.title").toString());
        assertEquals(1, DbHelper.getInstance().getLocalVideoObjects().size());

        // Logging in again with the same e-mail gives the session a valid token before the retry.
        Session.logIn(me.getEmail());
        PendingUploadVideosActivity pending = Robolectric.buildActivity(PendingUploadVideosActivity.class).setup().get();
        RecyclerView grid = pending.findViewById(R.id.recylerview);
        View cell = grid.getChildAt(0);
        // The first cell of the pending grid is the failed video, and its status text offers a
        // retry.
        assertEquals(AppInstance.getInstance().getString(R.string.retry), ((TextView) cell.findViewById(R.id.status)).getText().toString());
        cell.performClick();
        // Confirming the dialog queues the upload again, which the next line runs.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        SystemJobs.runQueued(UploadWorker.class);

        // After the retry, exactly one video is on the server and none is left pending.
        assertEquals(1, serverVideosOf(me).size());
        assertTrue(DbHelper.getInstance().getLocalVideoObjects().isEmpty());
    }

    @Test
    public void draftIsSavedFromTheEditorAndReopened() {
        // A 3-second clip is opened in the editor and saved as a draft without posting.
        EditorActivity editor = Screens.openEditor(Media.video(new File(dir, "draft.mp4"), 3, "160x120", true));
        editor.findViewById(R.id.layoutSaveDraft).performClick();
        assertDialogSays(R.string.draft_saved);

        DraftVideosActivity drafts = Robolectric.buildActivity(DraftVideosActivity.class).setup().get();
        RecyclerView grid = drafts.findViewById(R.id.recylerview);
        // Exactly one draft must be listed. Tapping it must reopen the editor.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        Intent reopened = Screens.started(drafts, EditorActivity.class);
        // The reopened editor gets the draft's file as the first entry of the file_paths list
        // extra.
        File copy = new File(reopened.getStringArrayListExtra("file_paths").get(0));
        // The last argument is the allowed difference, so any duration from 2700 to 3300 ms
        // passes.
        assertEquals(3000, Media.durationMs(copy), 300);
        EditorActivity second = Robolectric.buildActivity(EditorActivity.class, reopened).setup().get();
        // A second editor built from that intent must still be open after setup.
        assertFalse(second.isFinishing());
    }

    /** From the editor's Next, through the audio extraction, to the post screen. */
    private CreatePostFragment postScreen(File clip) {
        EditorActivity editor = Screens.openEditor(clip);
        // Next starts the work that leads to the post screen. The test polls until the fragment
        // holder holds CreatePostFragment.
        editor.findViewById(R.id.nextIV).performClick();
        Wait.until(() -> editor.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof CreatePostFragment);
        // Idling the main looper lets queued UI work run before the fragment's views are used.
        ShadowLooper.idleMainLooper();
        return (CreatePostFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
    }

    private static List<UserVideo> serverVideosOf(User user) {
        // Fetches up to 20 of the user's public videos from the server, not from the local
        // database.
        GetVideosRequest request = new GetVideosRequest();
        request.setType(GetVideosRequest.TYPE_USER);
        request.setObjId(user.getId());
        request.setLimit(20);
        return Utilities.getAPI().fetchPublicVideos(request).blockingFirst();
    }

    private static void assertDialogSays(int message) {
        // Resolves the string resource and checks its text through the overload below.
        assertDialogSays(AppInstance.getInstance().getString(message));
    }

    private static void assertDialogSays(String message) {
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // Screens.shows tests whether the latest dialog displays the text. The text also serves as
        // the failure message.
        assertTrue(message, Screens.shows(ShadowDialog.getLatestDialog(), message));
    }

    private static String newEmail() {
        // Eight characters of a random UUID give each test a fresh account, with a local part such
        // as poster-1a2b3c4d.
        return "poster-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }
}
