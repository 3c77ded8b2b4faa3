/*
 * Hosts MergeVideosFragment in a single container and guards leaving it. The fragment is added by
 * tag without a back-stack entry, so a back press at the root goes to showSaveDialog, which leaves
 * straight away when the fragment holds no videos and otherwise asks before deleting the processed
 * files of every listed video.
 */
package com.brirorio.shortvideo.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.fragments.MergeVideosFragment;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.utils.Utilities;

public class JoinVideosActivity extends BaseActivity {


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_videos);
        showMasterFragment();
    }

    private void showMasterFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new MergeVideosFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_holder, fragment, MergeVideosFragment.class.getSimpleName());
        fragmentTransaction.commit();
        // Executed at once so findFragmentByTag in showSaveDialog can find the fragment.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void showSaveDialog() {
        MergeVideosFragment mergeVideosFragment = (MergeVideosFragment) getSupportFragmentManager().findFragmentByTag(MergeVideosFragment.class.getSimpleName());
        // With no fragment or no videos there is nothing to discard, so the default back handling
        // runs without a prompt.
        if (mergeVideosFragment == null || mergeVideosFragment.getVideos() == null || mergeVideosFragment.getVideos().isEmpty()) {
            super.onBackPressed();
            return;
        }
        MaterialDialog materialDialog = new MaterialDialog(this, ModalDialog.INSTANCE);
        materialDialog.title(R.string.confirm, null);
        materialDialog.icon(R.mipmap.ic_launcher, null);
        materialDialog.message(R.string.msg_save_image, null, null);
        materialDialog.positiveButton(R.string.yes, null, materialDialog1 -> {
            materialDialog1.dismiss();
            // Each non-null video's processed files are deleted before leaving.
            if (mergeVideosFragment != null && mergeVideosFragment.getVideos() != null) {
                for (UserVideo userVideo : mergeVideosFragment.getVideos()) {
                    if (userVideo != null)
                        Utilities.deletePrevProcessedFiles(userVideo);
                }
            }
            // Base handling is called because this class's onBackPressed would reopen the dialog.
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
        // Stacked fragments are popped first; only at the root does leaving go through the dialog.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showSaveDialog();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
}
