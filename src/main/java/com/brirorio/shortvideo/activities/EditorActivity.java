/*
 * Hosts the video editing flow inside one fragment container. It reads clip paths, audio and duet
 * details from the launching intent, finishes at once when no clip paths arrive, and otherwise
 * shows SingleVideoProcessorFragment with those values as arguments. That fragment hands back the
 * rendered file through setOutputFile and moves on through showCreatePostFragment, which stores
 * the UserVideo in the local database and stacks CreatePostFragment on the back stack. Back
 * presses pop that stack first; only at the root does a confirm dialog discard the processed files
 * and leave.
 */
package com.brirorio.shortvideo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.fragments.CreatePostFragment;
import com.brirorio.shortvideo.fragments.SingleVideoProcessorFragment;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class EditorActivity extends BaseActivity {

    /**
     * Name under which the create-post transaction is added to the back stack.
     */
    private static String EDITOR_TAG = "EDITOR_TAG";
    /**
     * Audio track paired with the video: set from the intent's audio_path or by setAudioFile, and
     * null when no audio path was given.
     */
    private File audioFile;
    /**
     * Rendered video, set through setOutputFile; showCreatePostFragment reads it without a null
     * check, so it must be set before that call.
     */
    private File outputFile;
    private String audioId;
    /**
     * Kept across recreation through onSaveInstanceState, because onCreate falls back to the saved
     * copy.
     */
    private String tagId;
    private boolean isDuet;
    private String duetUserId, duetUserName;
    ArrayList<String> filePaths;
    private String videoPath;
    private String audioPath;
    public void setAudioFile(File audioFile) {
        this.audioFile = audioFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        filePaths = getIntent().getStringArrayListExtra("file_paths");
        String audioDescription = getIntent().getStringExtra("audio_description");
        audioPath = getIntent().getStringExtra("audio_path");
        audioId = getIntent().getStringExtra("audio_id");
        tagId = getIntent().getStringExtra("tag_id");
        // The intent value wins; the saved copy is used only when the intent carries no tag_id.
        if (tagId == null && savedInstanceState != null)
            tagId = savedInstanceState.getString("tag_id");
        duetUserId = getIntent().getStringExtra("DUET_USER_ID");
        duetUserName = getIntent().getStringExtra("DUET_USER_NAME");
        isDuet = getIntent().getBooleanExtra("IS_DUET", false);
        videoPath = getIntent().getStringExtra("video_path");
        // Without at least one clip there is nothing to edit, so the activity closes before any
        // fragment is added.
        if (filePaths == null || filePaths.isEmpty()) {
            finish();
        } else {
            if (!TextUtils.isEmpty(audioPath))
                audioFile = new File(audioPath);
            showMasterFragment();
        }
    }

    /**
     * Forwards the intent values to the processor fragment; audio_id and tag_id stay in this
     * activity for the create-post step.
     */
    private void showMasterFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new SingleVideoProcessorFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("file_paths", filePaths);
        bundle.putString("audio_path", audioPath);
        bundle.putBoolean("IS_DUET", isDuet);
        bundle.putString("DUET_USER_ID", duetUserId);
        bundle.putString("DUET_USER_NAME", duetUserName);
        bundle.putString("video_path", videoPath);
        fragment.setArguments(bundle);
        // Tagged by class simple name so showSaveDialog can find it again, and not added to the
        // back stack, so the back stack count is zero while it shows.
        fragmentTransaction.replace(R.id.fragment_holder, fragment, SingleVideoProcessorFragment.class.getSimpleName());
        fragmentTransaction.commit();
        // Runs the commit now so the fragment is attached, and findable by tag, before onCreate
        // returns.
        getSupportFragmentManager().executePendingTransactions();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tag_id", tagId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Rejects output shorter than Constants.MIN_VIDEO_TIME with a toast and stops there. Otherwise
     * it fills in the UserVideo's file path, audio path and sound id, saves it through DbHelper
     * and opens CreatePostFragment with the same values plus the record's db id.
     */
    public void showCreatePostFragment(UserVideo userVideo) {
        if (Utils.getVideoDuration(this, outputFile) < Constants.MIN_VIDEO_TIME) {
            Utilities.showGlideToast(this, getString(R.string.min_video_recording_time_error, String.valueOf(7L)));
            return;
        }
        try {
            // Lets the window take touches again; any failure here is ignored so the screen change
            // still happens.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception ignored) {
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new CreatePostFragment();
        Bundle bundle = new Bundle();
        if (audioFile != null) {
            userVideo.setAudioFilePath(audioFile.getAbsolutePath());
            bundle.putString("audio_path", audioFile.getAbsolutePath());
        }
        userVideo.setFilePath(outputFile.getAbsolutePath());
        userVideo.setVideoSoundId(audioId);
        // The video is saved to the local database before the create-post screen opens, and its db
        // id is passed on as VIDEO_ID.
        DbHelper.getInstance().saveUserVideo(userVideo);
        bundle.putString("video_path", outputFile.getAbsolutePath());
        bundle.putString("audio_id", audioId);
        bundle.putString("tag_id", tagId);
        bundle.putString("VIDEO_ID", userVideo.getDbId());
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_holder, fragment);
        // Unlike the processor fragment this one goes on the back stack, so a back press returns
        // to the editor instead of opening the discard dialog.
        fragmentTransaction.addToBackStack(EDITOR_TAG);
        fragmentTransaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Asks before leaving the editor. On yes it deletes the processed files and the db record of
     * the processor fragment's current UserVideo when both exist, then runs the framework's back
     * handling; cancel only closes the dialog.
     */
    private void showSaveDialog() {
        MaterialDialog materialDialog = new MaterialDialog(this, ModalDialog.INSTANCE);
        materialDialog.title(R.string.confirm, null);
        materialDialog.icon(R.mipmap.ic_launcher, null);
        materialDialog.message(R.string.msg_save_image, null, null);
        materialDialog.positiveButton(R.string.yes, null, materialDialog1 -> {
            materialDialog1.dismiss();
            SingleVideoProcessorFragment paintFragment = (SingleVideoProcessorFragment) getSupportFragmentManager().findFragmentByTag(SingleVideoProcessorFragment.class.getSimpleName());
            if (paintFragment != null) {
                UserVideo userVideo = paintFragment.getUserVideo();
                if (userVideo != null) {
                    Utilities.deletePrevProcessedFiles(userVideo);
                    DbHelper.getInstance().removeUserVideo(userVideo.getDbId());
                }
            }
            // Calls the base handling directly, since this class's onBackPressed would open the
            // dialog again.
            super.onBackPressed();
            return null;
        });
        materialDialog.negativeButton(R.string.cancel, null, materialDialog12 -> {
            materialDialog12.dismiss();
            return null;
        });
        materialDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Zero entries means only the processor fragment is showing, so leaving needs
        // confirmation; with create-post stacked, back just pops it.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showSaveDialog();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
}
