/*
 * Shows the videos returned by DbHelper.getLocalVideoObjects in a three-column grid and lets the
 * user act on one. A tap on a video that has a db id either reports that UploadWorker is currently
 * uploading it, or opens a dialog to queue its upload again, reopen it in EditorActivity, or do
 * nothing. The list is read once in onCreate.
 */
package com.brirorio.shortvideo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.adapter.PendingUploadVideosGridAdapter;
import com.brirorio.shortvideo.databinding.ActivityPendingUploadVideosBinding;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.worker.UploadWorker;

import java.util.ArrayList;
import java.util.Arrays;

public class PendingUploadVideosActivity extends BaseActivity {
    ActivityPendingUploadVideosBinding binding;
    public RecyclerView recyclerView;
    ArrayList<UserVideo> data_list;
    PendingUploadVideosGridAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPendingUploadVideosBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        // Replaced by the database list in setAllPendingUploadVideos, so this empty list only
        // fills the gap until then.
        data_list = new ArrayList<>();
        recyclerView = binding.recylerview;
        setAllPendingUploadVideos();
        binding.Goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
            }
        });
    }
    /**
     * Videos without a db id are ignored. The id is compared with
     * UploadWorker.CURRENTLY_UPLOADING_ID so an upload already running is not queued a second
     * time.
     */
    private void openOptions(UserVideo userVideo) {
        if (userVideo.getDbId() != null) {
            if (userVideo.getDbId().equals(UploadWorker.CURRENTLY_UPLOADING_ID)) {
                Utilities.showMessageDialog(PendingUploadVideosActivity.this, R.string.info, R.string.video_upload_in_progress);
            } else {
                MaterialDialog materialDialog = new MaterialDialog(PendingUploadVideosActivity.this, ModalDialog.INSTANCE);
                materialDialog.title(R.string.info, null);
                materialDialog.icon(R.mipmap.ic_launcher, null);
                materialDialog.message(R.string.video_upload_try_again, null, null);
                materialDialog.positiveButton(R.string.yes, null, materialDialog12 -> {
                    materialDialog12.dismiss();
                    // The worker is told which video to upload only by its db id under WORK_ID.
                    Intent uploadIntent = new Intent(PendingUploadVideosActivity.this, UploadWorker.class);
                    uploadIntent.putExtra(UploadWorker.WORK_ID, userVideo.getDbId());
                    UploadWorker.enqueueWork(PendingUploadVideosActivity.this, uploadIntent);
                    Utilities.showMessageDialog(PendingUploadVideosActivity.this, R.string.info, R.string.video_upload_in_progress);
                    return null;
                });
                materialDialog.negativeButton(R.string.no, null, materialDialog1 -> {
                    materialDialog1.dismiss();
                    return null;
                });
                // Edit reopens the stored file in the editor instead of uploading it.
                materialDialog.neutralButton(R.string.edit_video, null, materialDialog1 -> {
                    materialDialog1.dismiss();
                    openEditor(userVideo);
                    return null;
                });
                materialDialog.show();
            }
        }
    }
    /**
     * Starts EditorActivity with the stored file as its only clip; EditorActivity finishes at once
     * when file_paths is empty, and this list always holds exactly one entry. No audio, tag or
     * duet extras are sent.
     */
    public void openEditor(UserVideo userVideo) {
        Intent editorIntent = new Intent(this, EditorActivity.class);
        editorIntent.putStringArrayListExtra("file_paths", new ArrayList<>(Arrays.asList(new String[]{userVideo.getFilePath()})));
        startActivity(editorIntent);
    }


    private void setAllPendingUploadVideos() {
        // The adapter is given the list DbHelper returns, not a copy made here.
        data_list = DbHelper.getInstance().getLocalVideoObjects();
        adapter = new PendingUploadVideosGridAdapter(this, data_list, new PendingUploadVideosGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, UserVideo model, View view) {
                openOptions(model);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
