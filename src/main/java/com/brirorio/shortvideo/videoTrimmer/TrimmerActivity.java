/*
 * Lets the user pick a sub-range of a local video file and hands it back to the calling activity.
 * The intent supplies the path, a maximum length in seconds and, optionally, a minimum. These
 * values configure a VideoTrimmerView. Its range callbacks pause ExoPlayer while the user drags
 * and, on release, store the range and replay only that clip. The player is built lazily, released
 * in onStop and rebuilt on resume. Tapping next puts the last released range, the path and any
 * video id into a RESULT_OK intent.
 */
package com.brirorio.shortvideo.videoTrimmer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ClippingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.TrimmerActivityBinding;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;

import idv.luchafang.videotrimmer.VideoTrimmerView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class TrimmerActivity extends BaseActivity implements VideoTrimmerView.OnSelectedRangeChangedListener {

    /**
     * Upper bound of the selection in seconds, read from the long VideoDuration extra (default 10)
     * and narrowed to int.
     */
    int maxDuration;
    private String videoPath;
    private TrimmerActivityBinding binding;
    private SimpleExoPlayer videoPlayer;
    /**
     * Start and end of the last range the user released, in milliseconds; both stay 0 if the range
     * was never moved, and that 0 is what gets returned.
     */
    private long startPosition;
    private long endPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = TrimmerActivityBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        Intent intent = getIntent();
        if (intent != null) {
            videoPath = intent.getStringExtra("VideoPath");
            maxDuration = (int) intent.getLongExtra("VideoDuration", 10);

            binding.tvMessage.setText(getString(R.string.crop_video_under, String.valueOf(maxDuration)));
            binding.nextButton.setOnClickListener(v -> onTrimFinished());
            // Hidden here; the delayed task posted in onPostCreate makes it visible about one
            // second later.
            binding.nextButton.setVisibility(View.GONE);
        } else finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onStop nulls the player, so returning to the screen builds a fresh one here.
        if (videoPlayer == null) {
            initializeExoplayer();
        }
        if (StringUtils.isNotEmpty(videoPath)) {
            // Normally runs before the delayed task from onPostCreate fires, so on first launch
            // the trimmer is configured twice.
            displayTrimmerView(videoPath);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            // Playback stops before release, and nulling the field tells onResume and playVideo to
            // rebuild the player.
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Posted to the main thread's Handler with a 1000 ms delay; it reconfigures the trimmer
        // and only then reveals the next button.
        new Handler().postDelayed(() -> {
            displayTrimmerView(videoPath);
            binding.nextButton.setVisibility(View.VISIBLE);
        }, 1000);
    }

    private void initializeExoplayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        AdaptiveTrackSelection.Factory adaptiveTrackSelection = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, adaptiveTrackSelection);
        SimpleExoPlayer.Builder playBack = new SimpleExoPlayer.Builder(TrimmerActivity.this);
        playBack.setTrackSelector(trackSelector);
        playBack.setBandwidthMeter(bandwidthMeter);
        videoPlayer = playBack.build();
        // No on-screen controls, so only the trimmer's range callbacks drive playback; the player
        // starts as soon as media is prepared, at full volume.
        binding.playerView.setUseController(false);
        binding.playerView.setPlayer(videoPlayer);
        videoPlayer.setPlayWhenReady(true);
        videoPlayer.setVolume(1f);
    }

    private void displayTrimmerView(String videoPath) {
        binding.videoTrimmerView.setVideo(new File(videoPath));
        // The minimum comes from the optional minTime extra and falls back to
        // Constants.MIN_VIDEO_TIME; unlike the maximum, it is passed on without unit conversion.
        long minDuration = (getIntent() != null) ? getIntent().getLongExtra("minTime", Constants.MIN_VIDEO_TIME) : Constants.MIN_VIDEO_TIME;
        // Converts seconds to milliseconds, e.g. a 15 s limit becomes 15000.
        binding.videoTrimmerView.setMaxDuration(TimeUnit.SECONDS.toMillis(maxDuration));
        binding.videoTrimmerView.setMinDuration(minDuration);
        // Eight thumbnail frames span the visible window, and 2 dp converted to pixels is set as
        // extra drag space.
        binding.videoTrimmerView.setFrameCountInWindow(8);
        binding.videoTrimmerView.setExtraDragSpace(Utilities.dpToPx(2));
        binding.videoTrimmerView.setOnSelectedRangeChangedListener(this);
        binding.videoTrimmerView.show();
    }


    /**
     * Bound to the next button: stops and releases the player, then returns the chosen range in
     * milliseconds and the path. When the launching intent carried VideoId, that id is also
     * returned under the key videoId.
     */
    public void onTrimFinished() {
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.release();
        }
        Intent data = new Intent();
        data.putExtra("startPosition", startPosition);
        data.putExtra("endPosition", endPosition);
        data.putExtra("videoPath", videoPath);
        if (getIntent() != null && getIntent().getStringExtra("VideoId") != null) {
            data.putExtra("videoId", getIntent().getStringExtra("VideoId"));
        }

        setResult(RESULT_OK, data);
        finish();

    }


    @Override
    public void onSelectRangeStart() {
        // Pauses playback for the length of the drag; onSelectRangeEnd starts it again.
        videoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void onSelectRange(long startMillis, long endMillis) {
        // Updates the label live during the drag; the range is not stored until the drag ends.
        showDuration(startMillis, endMillis);
    }

    @Override
    public void onSelectRangeEnd(long startMillis, long endMillis) {
        showDuration(startMillis, endMillis);
        // Only the released range is kept, so onTrimFinished returns what the user last let go of.
        startPosition = startMillis;
        endPosition = endMillis;
        playVideo(videoPath, startMillis, endMillis);
    }


    private void showDuration(Long startMillis, Long endMillis) {
        // Integer division truncates: a 0 to 4500 ms range shows 4 seconds selected.
        Long diff = (endMillis - startMillis) / 1000;
        binding.durationView.setText(diff + " seconds selected");
    }

    private void playVideo(String videoPath, Long startMillis, Long endMillis) {
        // Without a path there is nothing to load, so the current player is left as it is.
        if (StringUtils.isEmpty(videoPath)) return;
        if (videoPlayer == null) {
            initializeExoplayer();
        }
        // Loads the file through the app's shared cache data source factory.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(AppInstance.getInstance().getCacheDataSourceFactory()).createMediaSource(Uri.parse(videoPath));
        videoPlayer.prepare(videoSource);
        videoPlayer.setPlayWhenReady(true);
        // ClippingMediaSource expects microseconds
        ClippingMediaSource clippingMediaSource = new ClippingMediaSource(videoSource, startMillis * 1000, endMillis * 1000);
        videoPlayer.setPlayWhenReady(true);
        // The clipped source is prepared last and replaces the full-length one, so playback covers
        // just the selected range.
        videoPlayer.prepare(clippingMediaSource);
    }


}
