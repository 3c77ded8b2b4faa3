/*
 * Shows saved draft videos in a three-column grid and opens a tapped draft in EditorActivity.
 * onCreate loads the drafts from DbHelper through setAllDraftVideos, and each item click goes
 * through openEditor, which hands the editor a copy of the file.
 */
package com.brirorio.shortvideo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.adapter.DraftVideosGridAdapter;
import com.brirorio.shortvideo.databinding.ActivityDraftVideosBinding;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class DraftVideosActivity extends BaseActivity {
    ActivityDraftVideosBinding binding;

    ArrayList<UserVideo> data_list;
    DraftVideosGridAdapter adapter;
    public RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDraftVideosBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        data_list = new ArrayList<>();
        recyclerView = binding.recylerview;

        setAllDraftVideos();

        // Closing plays the top and bottom transition instead of the default one.
        binding.Goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);

            }
        });


    }

    /**
     * Copies the draft into a new .mp4 file from StorageHelper, so the editor works on the copy
     * and leaves the draft file as it is. The copy's path is passed as a one-element list under
     * "file_paths". If copying fails, the editor is not opened and an invalid-file message is
     * shown.
     */
    public void openEditor(UserVideo item) {
        Intent intent = new Intent(this, EditorActivity.class);
        File destinationFile = StorageHelper.createNewFile(this, ".mp4");
        boolean isSuccess = StorageHelper.copyFile(new File(item.getFilePath()), destinationFile);
        if (isSuccess) {
            intent.putStringArrayListExtra("file_paths", new ArrayList<>(Arrays.asList(destinationFile.getAbsolutePath())));
            startActivity(intent);
        } else
            Utilities.showMessage(this, R.string.invalid_file);
    }

    /**
     * Replaces the empty list made in onCreate with the drafts read from the database; the adapter
     * gets that list and calls back with the tapped item.
     */
    private void setAllDraftVideos() {
        data_list = DbHelper.getInstance().getDraftVideoObjects();

        adapter = new DraftVideosGridAdapter(this, data_list, new DraftVideosGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, UserVideo userVideo, View view) {
                openEditor(userVideo);
            }
        });
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(mLayoutManager);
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
