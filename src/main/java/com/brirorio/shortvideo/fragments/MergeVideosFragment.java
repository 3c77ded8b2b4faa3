/*
 * The videos list is ordered and is shared between JoinVideosAdapter, which is given it at
 * creation, and the merge step. addVideo opens the gallery, onActivityResult appends the picked
 * clip and plays it, and removedVideo drops one. Only one SimpleExoPlayer exists at a time: a new
 * selection, a removal, Save and view destruction each release it through releasePlayer, which
 * also resets the play icon. Save opens the editor on a single clip directly, or merges two or
 * more in list order (editor type 8) and opens the editor on the output.
 */
package com.brirorio.shortvideo.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.BriroRioVideoEditor;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.EditorActivity;
import com.brirorio.shortvideo.activities.GalleryVideosActivity;
import com.brirorio.shortvideo.adapter.JoinVideosAdapter;
import com.brirorio.shortvideo.databinding.FragmentMergeViewBinding;
import com.brirorio.shortvideo.helpers.PermissionsHelper;
import com.brirorio.shortvideo.interfaces.FFMpegCallback;
import com.brirorio.shortvideo.interfaces.JoinVideoSelectedListener;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Join screen: clips picked one by one from the gallery are listed in order, the tapped one plays
 * in the player, and Save merges them all (editor type 8) and opens the editor on the result.
 */
public class MergeVideosFragment extends Fragment implements JoinVideoSelectedListener {

    /**
     * Request code that onActivityResult matches to recognise the gallery's answer.
     */
    private static final int PICK_VIDEO = 201;

    private FragmentMergeViewBinding binding;
    /**
     * Passed to the adapter when it is created; every change made here is followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<UserVideo> videos = new ArrayList<>();
    private JoinVideosAdapter adapter;
    private SimpleExoPlayer player;

    /**
     * Returns the live list, not a copy.
     */
    public List<UserVideo> getVideos() {
        return videos;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentMergeViewBinding.inflate(inflater, container, false);
        adapter = new JoinVideosAdapter(videos, getActivity(), this);
        binding.rvVideos.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        binding.rvVideos.setAdapter(adapter);

        binding.imgClose.setOnClickListener(v -> getActivity().onBackPressed());
        binding.imgSave.setOnClickListener(v -> mergeVideos());
        binding.playButton.setOnClickListener(v -> {
            if (player != null) {
                // Toggles between play and pause on the existing player; does nothing when no clip
                // is loaded.
                player.setPlayWhenReady(!player.getPlayWhenReady());
                showPlayState();
            }
        });
        return binding.getRoot();
    }

    @Override
    public void addVideo() {
        // The gallery is opened only from the helper's callback, once the storage permission is
        // granted.
        PermissionsHelper.requestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.record_permissions_desc, binding.getRoot(),
                () -> startActivityForResult(new Intent(getActivity(), GalleryVideosActivity.class), PICK_VIDEO));
    }

    @Override
    public void removedVideo(UserVideo video) {
        videos.remove(video);
        Utilities.deletePrevProcessedFiles(video);
        adapter.notifyDataSetChanged();
        // The player is released even if the removed clip was not the one playing, so the preview
        // always clears after a removal.
        releasePlayer();
    }

    @Override
    public void selectedVideo(UserVideo video) {
        // The old player is released before a new one is built, so only one holds decoder
        // resources at a time.
        releasePlayer();
        player = new SimpleExoPlayer.Builder(getActivity()).build();
        binding.exoPlayer.ePlayer.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(video.getFilePath()))));
        player.prepare();
        player.setPlayWhenReady(true);
        showPlayState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery returns the picked clip as a file Uri; the clip is used where it is.
        if (requestCode == PICK_VIDEO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The same path is stored both as the clip's main path and as the first entry of its
            // path list.
            String path = data.getData().getPath();
            UserVideo video = new UserVideo();
            video.setFilePath(path);
            video.getFilePaths().add(path);
            videos.add(video);
            adapter.notifyDataSetChanged();
            selectedVideo(video);
        }
    }

    private void mergeVideos() {
        // With no clips there is nothing to save, so only a message is shown.
        if (videos.isEmpty()) {
            Utilities.showGlideToast(getActivity(), R.string.select_a_video);
            return;
        }
        // Playback stops before the clips are opened or merged.
        releasePlayer();
        // A single clip needs no merge, so the editor opens on the clip's own file.
        if (videos.size() == 1) {
            openEditor(new File(videos.get(0).getFilePath()));
            return;
        }
        ArrayList<File> files = new ArrayList<>();
        for (UserVideo video : videos) {
            files.add(new File(video.getFilePath()));
        }
        // showProgress also disables Save, so a second tap cannot start another merge while this
        // one runs.
        showProgress(true);
        File outputFile = Utils.createVideoFile(getActivity());
        BriroRioVideoEditor editor = BriroRioVideoEditor.Companion.with(getActivity());
        // 8: merge videos
        editor.setType(8);
        editor.setFilesToMerge(files);
        editor.setOutputPath(outputFile.getPath());
        editor.setCallback(new FFMpegCallback() {
            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onSuccess(File file, String type, Integer code, File[] inputFiles) {
                // The result can arrive after the fragment has left its activity; in that case no
                // view or activity is touched.
                if (!isAdded()) {
                    return;
                }
                showProgress(false);
                openEditor(file);
            }

            @Override
            public void onFailure(Exception error) {
                // The error is recorded even when the fragment has already left its activity.
                FirebaseCrashlytics.getInstance().recordException(error);
                if (!isAdded()) {
                    return;
                }
                showProgress(false);
                Utilities.showGlideToast(getActivity(), R.string.error);
            }

            @Override
            public void onFinish() {
            }
        });
        editor.main();
    }

    private void openEditor(File file) {
        Intent intent = new Intent(getActivity(), EditorActivity.class);
        // The editor receives its input as a one-element path list under "file_paths".
        intent.putStringArrayListExtra("file_paths", new ArrayList<>(Arrays.asList(file.getAbsolutePath())));
        startActivity(intent);
    }

    private void showProgress(boolean show) {
        binding.progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.tvVideoProcessing.setText(R.string.processing_video);
        binding.tvVideoProcessing.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.imgSave.setEnabled(!show);
    }

    private void showPlayState() {
        // The icon shows pause only while a player exists and is set to play.
        binding.playButton.setImageResource(player != null && player.getPlayWhenReady()
                ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp);
    }

    private void releasePlayer() {
        if (player != null) {
            binding.exoPlayer.ePlayer.setPlayer(null);
            player.release();
            player = null;
        }
        showPlayState();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Pausing keeps the player, so the play button can resume the same clip later.
            player.setPlayWhenReady(false);
            showPlayState();
        }
    }

    @Override
    public void onDestroyView() {
        // The player is released while the binding's views still exist, because releasePlayer
        // detaches it from them.
        releasePlayer();
        super.onDestroyView();
    }
}
