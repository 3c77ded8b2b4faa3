/*
 * Lets the user mark a range of a local video on a trimmer strip, pick a playback speed for that
 * range, preview the result, and save it as an EditorConfig appended to the app-wide list.
 * onCreate reads the "video_path" extra. initViews then builds a paused, looping ExoPlayer and
 * shows the trimmer one second later. When the player is ready, a 200 ms RxJava timer on the main
 * thread compares the playback position with the range. Inside the range it applies the chosen
 * speed, and outside it restores 1.0. onPause releases the player and the timer, and onResume
 * rebuilds them; back and close both go through a save/cancel/discard dialog.
 */
package com.brirorio.shortvideo.editor;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.ActivityEditVideoTwoBinding;
import com.brirorio.shortvideo.models.EditorConfig;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;

import idv.luchafang.videotrimmer.VideoTrimmerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class EditSpeedActivity extends BaseActivity implements View.OnClickListener, VideoTrimmerView.OnSelectedRangeChangedListener, Player.EventListener {
    /**
     * Handle for the 200 ms polling timer; null means no timer is running, which startObservable
     * and onResume both check before creating one.
     */
    private Disposable disposable;
    private String videoPath;
    private VideoTrimmerView videoTrimmerView;
    /**
     * Selected range in milliseconds, written only when a trimmer drag ends. Both start at 0, so
     * before any selection no position satisfies currentPos > 0 && currentPos <= 0 and the preview
     * stays at 1.0.
     */
    private int startPosition, endPosition;
    /**
     * Duration read from the file in initializePlayer; used both as the trimmer's maximum and as
     * the saved max time.
     */
    private long maxDuration;
    private PlayerView videoSurfaceView;
    private SimpleExoPlayer videoPlayer;
    private FloatingActionButton play_button;
    private ActivityEditVideoTwoBinding binding;
    /**
     * Chosen speed kept as text and parsed with Float.parseFloat when used; null until an option
     * is tapped, which means 1.0 for both the preview and the saved config.
     */
    private String selectedTempo;

    /**
     * Only STATE_READY does anything: it starts the polling timer. Repeated READY events create no
     * second timer, because startObservable returns early while disposable is non-null.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_ENDED:
                break;
            case Player.STATE_IDLE:

                break;
            case Player.STATE_READY:
                startObservable();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer == null) {
            initializePlayer();
        }
        if (disposable == null) {
            startObservable();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeFullScreen();
        binding = ActivityEditVideoTwoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        videoPath = getIntent().getStringExtra("video_path");
        if (videoPath != null) {
            initViews();

        } else {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

    }

    /**
     * Relies on maxDuration having been filled by initializePlayer, which initViews runs before
     * posting this call. The selection is limited to between 1000 ms and the full duration, with 8
     * thumbnails in view, and this activity receives the range callbacks.
     */
    private void displayTrimmerView(String path) {
        final File videoFile = new File(path);
        videoTrimmerView.setVideo(videoFile);
        videoTrimmerView.setMaxDuration(maxDuration);
        videoTrimmerView.setMinDuration(1000);
        videoTrimmerView.setFrameCountInWindow(8);
        videoTrimmerView.setExtraDragSpace(Utilities.dpToPx(2));
        videoTrimmerView.setOnSelectedRangeChangedListener(this);
        videoTrimmerView.show();

    }

    /**
     * The player is built with adaptive track selection and a bandwidth meter and has its
     * controller hidden. It is prepared with a progressive source read through the app's cache
     * data source factory. playWhenReady is set true before prepare and false after it, so the
     * player ends up paused until the play button or a range selection starts it.
     */
    private void initializePlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
        builder.setTrackSelector(trackSelector);
        builder.setBandwidthMeter(bandwidthMeter);
        videoPlayer = builder.build();
        videoSurfaceView.setUseController(false);
        videoSurfaceView.setPlayer(videoPlayer);
        videoPlayer.setPlayWhenReady(true);
        File videoFile = new File(videoPath);

        maxDuration = Utils.getVideoDuration(this, videoFile);

        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(AppInstance.getInstance().getCacheDataSourceFactory())
                .createMediaSource(Uri.parse(videoPath));
        // Looping makes the preview repeat, so the position keeps passing through the selected
        // range and the timer keeps switching speeds.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);

        videoPlayer.prepare(loopingSource);

        videoPlayer.setPlayWhenReady(false);

        videoPlayer.addListener(this);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (videoPlayer != null) {
            videoPlayer.removeListener(this);
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.release();
            videoPlayer = null;
        }
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }

    }

    private void initViews() {
        // The player must exist before the trimmer is shown, because displayTrimmerView uses the
        // maxDuration it sets. The trimmer is shown after a 1000 ms delay on a Handler.
        videoSurfaceView = binding.exoPlayer.ePlayer;
        play_button = binding.playButton;
        videoTrimmerView = binding.videoTrimmerView;

        play_button.setOnClickListener(this);
        binding.imgClose.setOnClickListener(this);
        binding.imgSave.setOnClickListener(this);

        if (videoPlayer == null) {
            initializePlayer();
        }
        videoPlayer.addListener(new Player.EventListener() {
        });

        initSpeeds();

        new Handler().postDelayed(() -> displayTrimmerView(videoPath), 1000);


    }

    /**
     * Wires five speed options that behave the same way. Each darkens the container, highlights
     * itself with the accent colour, clears the other four, and stores its tempo: 0.25, 0.50, 1.0,
     * 2.0 or 3.0.
     */
    private void initSpeeds() {
        binding.layoutSpeedOptions.layoutSpeed1.setOnClickListener(view -> {
            binding.layoutSpeedOptions.getRoot().setBackgroundResource(R.color.blackTransparent);

            binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.color.colorAccent);
            binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.color.transparent);

            selectedTempo = "0.25";
        });

        binding.layoutSpeedOptions.layoutSpeed2.setOnClickListener(view -> {
            binding.layoutSpeedOptions.getRoot().setBackgroundResource(R.color.blackTransparent);

            binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.color.colorAccent);
            binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.color.transparent);

            selectedTempo = "0.50";
        });

        binding.layoutSpeedOptions.layoutSpeed3.setOnClickListener(view -> {
            binding.layoutSpeedOptions.getRoot().setBackgroundResource(R.color.blackTransparent);

            binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.color.colorAccent);
            binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.color.transparent);

            selectedTempo = "1.0";
        });

        binding.layoutSpeedOptions.layoutSpeed4.setOnClickListener(view -> {
            binding.layoutSpeedOptions.getRoot().setBackgroundResource(R.color.blackTransparent);

            binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.color.colorAccent);
            binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.color.transparent);

            selectedTempo = "2.0";
        });

        binding.layoutSpeedOptions.layoutSpeed5.setOnClickListener(view -> {
            binding.layoutSpeedOptions.getRoot().setBackgroundResource(R.color.blackTransparent);

            binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.color.colorAccent);

            selectedTempo = "3.0";
        });
    }

    private void startObservable() {
        // Each tick casts the position to int and checks whether it lies in (startPosition,
        // endPosition]. With range 2000–5000 and tempo "2.0", position 3000 plays at 2.0 and 6000
        // plays at 1.0. A position exactly equal to the start counts as outside. Parameters are
        // set on every tick even when the speed has not changed.
        if (disposable == null) {
            this.disposable = Observable.interval(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> {
                int currentPos = (int) videoPlayer.getCurrentPosition();
                if (currentPos > startPosition && currentPos <= endPosition) {
                    speedChanged();
                } else {
                    resetSpeed();
                }

            });
        }

    }

    private void speedChanged() {
        // With no tempo chosen the parameters are left as they are, and since nothing else but
        // resetSpeed sets them, playback stays at 1.0.
        if (selectedTempo != null) {
            PlaybackParameters playbackParameters = new PlaybackParameters(Float.parseFloat(selectedTempo));
            videoPlayer.setPlaybackParameters(playbackParameters);

        }
    }

    private void resetSpeed() {
        PlaybackParameters playbackParameters = new PlaybackParameters(1.0f);
        videoPlayer.setPlaybackParameters(playbackParameters);
    }


    @Override
    public void onClick(View v) {
        // The play button toggles playWhenReady and then shows the pause icon if playback is now
        // requested, or the play icon if not.
        switch (v.getId()) {
            case R.id.imgClose:
                onBackPressed();
                break;
            case R.id.play_button:
                videoPlayer.setPlayWhenReady(!videoPlayer.getPlayWhenReady());
                if (videoPlayer.getPlayWhenReady()) {
                    play_button.setImageResource(R.drawable.ic_pause_white);

                } else {
                    play_button.setImageResource(R.drawable.ic_play_arrow_white_24dp);

                }
                break;

            case R.id.imgSave:
                saveChanges();

                break;
        }

    }

    @SuppressLint("MissingPermission")
    private void saveChanges() {
        EditorConfig config = new EditorConfig();
        config.setStartTime(startPosition);
        config.setEndTime(endPosition);
        config.setFilter("");
        config.setMaxTime(maxDuration);
        config.setFilterIntensity(1.0f);
        config.setSpeed(selectedTempo != null ? Float.parseFloat(selectedTempo) : 1.0f);
        AppInstance.getInstance().getEditorConfigs().add(config);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void isPermissionGranted(boolean isGranted, String purpose) {
        if (isGranted) {
            saveChanges();
        }

    }


    /**
     * Offers three outcomes. Save stores the edit and finishes. Cancel only dismisses and stays in
     * the editor. Discard finishes with RESULT_CANCELED and adds no config. Each lambda returns
     * null because the library's callbacks expect a Unit result.
     */
    private void showSaveDialog() {
        MaterialDialog dialog = new MaterialDialog(this, ModalDialog.INSTANCE);
        dialog.title(R.string.confirm, null);
        dialog.icon(R.mipmap.ic_launcher, null);
        dialog.message(R.string.msg_save_image, null, null);
        dialog.positiveButton(R.string.save, null, materialDialog -> {
            materialDialog.dismiss();
            saveChanges();
            return null;
        });
        dialog.negativeButton(R.string.cancel, null, materialDialog -> {
            materialDialog.dismiss();
            return null;
        });
        dialog.neutralButton(R.string.discard, null, materialDialog -> {
            materialDialog.dismiss();
            setResult(RESULT_CANCELED);
            finish();
            return null;
        });
        dialog.show();
    }


    @Override
    public void onBackPressed() {
        showSaveDialog();
    }

    @Override
    public void onSelectRangeStart() {
        videoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void onSelectRangeEnd(long start, long end) {
        startPosition = (int) start;
        endPosition = (int) end;
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(true);
            play_button.setImageResource(R.drawable.ic_pause_white);

        } else {
            initializePlayer();
        }

    }

    @Override
    public void onSelectRange(long start, long end) {

    }
}
