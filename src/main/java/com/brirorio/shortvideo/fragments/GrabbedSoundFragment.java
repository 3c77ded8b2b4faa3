/*
 * Lists audio clips saved in the local database, plays a tapped clip through an ExoPlayer, and on
 * the done control copies the clip to a new .mp4 file and hands it to SoundListActivity. onResume
 * creates the player if none exists and reloads the list, while onPause and onStop release it. The
 * row views for play, loading and pause are switched on previous_view, the row last passed to
 * playAudio. onPlayerStateChanged moves that row between loading, running and stopped as
 * buffering, ready and ended states arrive. downloadAudio casts the host activity to
 * SoundListActivity, so the fragment must live in one.
 */
package com.brirorio.shortvideo.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.SoundListActivity;
import com.brirorio.shortvideo.adapter.GrabbedSoundAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentFavoriteSoundBinding;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.models.UserSavedAudio;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GrabbedSoundFragment extends BaseFragment implements Player.EventListener {
    private FragmentFavoriteSoundBinding binding;
    private RecyclerView recyclerView;
    private GrabbedSoundAdapter adapter;
    private List<UserSavedAudio> datalist = new ArrayList<>();
    private SimpleExoPlayer player;
    private Thread thread;
    /**
     * Row view of the clip last started; every show*State method changes the child views of this
     * row.
     */
    private View previous_view;


    public GrabbedSoundFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Released and set to null so onResume builds a fresh player when the fragment returns.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentFavoriteSoundBinding.inflate(inflater);
        // A new list is created each time the view is built, before setAdapter hands it to the
        // adapter.
        datalist = new ArrayList<>();
        recyclerView = binding.songview;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(false);
        setAdapter();
        return binding.getRoot();
    }

    public void setAdapter() {
        adapter = new GrabbedSoundAdapter(getContext(), datalist, new GrabbedSoundAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, UserSavedAudio obj) {

                // The done control stops any playback and exports the clip; other taps stop the
                // current row and start this one.
                if (view.getId() == R.id.done) {
                    stopPlaying();
                    downloadAudio(obj);
                } else if (thread != null && !thread.isAlive()) {
                    stopPlaying();
                    playAudio(view, obj);
                } else if (thread == null) {
                    stopPlaying();
                    playAudio(view, obj);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void fetchData() {
        // Replaces the contents in place so the adapter keeps pointing at the same list.
        List<UserSavedAudio> list = DbHelper.getInstance().getUserSavedAudios();
        datalist.clear();
        datalist.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        // Lets the activity handle back first, then returns the base class result.
        getActivity().onBackPressed();
        return super.onBackPressed();
    }

    private void initializePlayer() {
        // Builds the player from the activity context with adaptive track selection and a
        // bandwidth meter, then registers this fragment so player state changes drive the row UI.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(getActivity()).build();
        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new
                DefaultTrackSelector(getActivity(), trackSelectionFactory);

        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getActivity());
        builder.setTrackSelector(trackSelector);
        builder.setBandwidthMeter(bandwidthMeter);
        player = builder.build();
        player.addListener(this);
    }

    public void playAudio(View view, UserSavedAudio sound) {
        // previous_view is set before the file check, so even when the file is missing this row
        // becomes the target of later state updates; a missing file plays nothing and shows no
        // message.
        previous_view = view;
        File audio_file = StorageHelper.checkUserSavedAudioFile(sound);
        if (audio_file != null && audio_file.exists()) {
            // The local file is read through the app's cache data source factory as a progressive
            // source.
            ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(AppInstance.getInstance().getCacheDataSourceFactory()).createMediaSource(Uri.fromFile(audio_file));
            player.prepare(audioSource);
            player.setPlayWhenReady(true);
        }

    }

    public void stopPlaying() {
        if (player != null) {
            // Only pauses, so the same player can prepare the next clip; the previous row is reset
            // to its play button.
            player.setPlayWhenReady(false);
        }
        showStopState();
    }

    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
        }
        showStopState();
    }

    public void showRunState() {
        if (previous_view != null) {
            previous_view.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            previous_view.findViewById(R.id.pause_btn).setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingState() {
        // No null check here; it relies on playAudio having set previous_view before the player
        // reports buffering.
        previous_view.findViewById(R.id.play_btn).setVisibility(View.GONE);
        previous_view.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
    }

    public void showStopState() {
        if (previous_view != null) {
            previous_view.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
            previous_view.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            previous_view.findViewById(R.id.pause_btn).setVisibility(View.GONE);
        }
    }

    public void downloadAudio(UserSavedAudio sound) {
        File origin = StorageHelper.checkUserSavedAudioFile(sound);
        if (origin != null && origin.exists()) {
            // The clip is copied to a fresh .mp4 file, so the stored original is left unchanged.
            File file_target = StorageHelper.createNewFile(getActivity(), ".mp4");
            StorageHelper.copyFile(origin, file_target);
            // The maximum duration comes from the intent's MAX_DURATION extra, falling back to
            // Constants.MAX_VIDEO_TIME when there is no intent or extra. The last argument is true
            // only when the intent action is ACTION_OPEN_GRABBED.
            long max_duration = getActivity().getIntent() != null ? getActivity().getIntent().getLongExtra("MAX_DURATION", Constants.MAX_VIDEO_TIME) : Constants.MAX_VIDEO_TIME;
            ((SoundListActivity) getActivity()).handleAudioFile(file_target, max_duration, getActivity() != null && getActivity().getIntent() != null && "ACTION_OPEN_GRABBED".equals(getActivity().getIntent().getAction()));
        } else {
            // A saved entry whose file is gone shows a file-not-found toast instead.
            Utilities.showGlideToast(getActivity(), R.string.file_not_found);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is null on the first resume and after onPause, so it is rebuilt here before
        // the list reloads.
        if (player == null) {
            initializePlayer();
        }
        fetchData();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Buffering shows the spinner, ready shows pause, and ended restores play; the idle state
        // leaves the row unchanged.
        if (playbackState == Player.STATE_BUFFERING) {
            showLoadingState();
        } else if (playbackState == Player.STATE_READY) {
            showRunState();

        } else if (playbackState == Player.STATE_ENDED) {
            showStopState();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
