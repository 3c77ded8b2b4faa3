/*
 * Lets the user pick a time range of a video and a playback speed for that range, previews the
 * effect live, and saves both as an EditorConfig. onCreate reads the video path, and initViews
 * builds the player and, a second later, the trimmer. onResume and onPause create and release the
 * player and the position-polling subscription as a pair. The polling compares the current
 * position with playerRange, which is set when a trimmer drag ends, and switches between the
 * chosen tempo and normal speed. Saving appends the config to the application's shared list and
 * returns RESULT_OK, while the back key goes through a confirm dialog instead of closing directly.
 */
package com.brirorio.shortvideo.activities;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirorio.shortvideo.R;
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

import org.apache.commons.lang3.Range;

public class AddVoiceOverActivity extends BaseActivity implements View.OnClickListener, VideoTrimmerView.OnSelectedRangeChangedListener, Player.EventListener {
    /**
     * Full video length in milliseconds, read in initializePlayer; it bounds the trimmer and is
     * saved as the config's max time.
     */
    private long maxDuration;
    private String videoPath;
    /**
     * Chosen speed as a decimal string such as "2.0", parsed with Float.parseFloat when applied;
     * null until a speed option is tapped.
     */
    private String selectedTempo;
    /**
     * Handle of the polling subscription; null means none is running, which both onResume and
     * startObservable check.
     */
    private Disposable disposable;
    private PlayerView videoSurfaceView;
    private SimpleExoPlayer videoPlayer;
    private VideoTrimmerView videoTrimmerView;
    /**
     * Inclusive range of the last selected trim, null until the first drag ends, so until then
     * playback always runs at normal speed.
     */
    private Range<Long> playerRange;
    private FloatingActionButton play_button;
    /**
     * Trim bounds reported by the trimmer; they stay 0 if the user saves without dragging it.
     */
    private long startPosition;
    private long endPosition;
    private ActivityEditVideoTwoBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeFullScreen();
        binding = ActivityEditVideoTwoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        videoPath = getIntent().getStringExtra("video_path");
        // Without a path there is nothing to edit, so the activity cancels and returns before
        // initViews would use a missing file.
        if (videoPath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        initViews();
    }

    /**
     * Configures the trimmer so that any span from one second up to the whole video can be
     * selected, shown with eight frame thumbnails in the window, and reports drags back to this
     * activity. It relies on maxDuration having been set by initializePlayer.
     */
    private void displayTrimmerView(String inputFile) {
        VideoTrimmerView videoTrimmerView = this.videoTrimmerView;
        videoTrimmerView.setVideo(new File(inputFile));
        videoTrimmerView.setMaxDuration(this.maxDuration);
        videoTrimmerView.setMinDuration(1000);
        videoTrimmerView.setFrameCountInWindow(8);
        videoTrimmerView.setExtraDragSpace(Utilities.dpToPx(2));
        videoTrimmerView.setOnSelectedRangeChangedListener(this);
        videoTrimmerView.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start the player already exists from initViews; this branch rebuilds it after
        // onPause released it.
        if (videoPlayer == null) {
            initializePlayer();
        }
        if (disposable == null) {
            startObservable();
        }
    }

    /**
     * Builds a player with adaptive track selection, attaches it to the view without on-screen
     * controls, and prepares a looping source read through the application's cache data source
     * factory. It ends paused with this activity as listener, so playback starts from the play
     * button or a finished range drag, and reaching STATE_READY starts polling.
     */
    private void initializePlayer() {
        DefaultBandwidthMeter.Builder builder = new DefaultBandwidthMeter.Builder(this);
        DefaultBandwidthMeter bandwidthMeter = builder.build();
        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory = new
                AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this,
                adaptiveTrackSelectionFactory);
        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(this);
        playerBuilder.setTrackSelector(trackSelector);
        playerBuilder.setBandwidthMeter(bandwidthMeter);
        videoPlayer = playerBuilder.build();
        videoSurfaceView.setUseController(false);
        videoSurfaceView.setPlayer(videoPlayer);
        videoSurfaceView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        videoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        videoPlayer.setPlayWhenReady(true);
        // The duration must be known before displayTrimmerView runs, which is why the trimmer is
        // set up later.
        this.maxDuration = Utils.getVideoDuration(this, new File(videoPath));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(AppInstance.getInstance().getCacheDataSourceFactory()).createMediaSource(Uri.parse(videoPath));
        // Looping replays the video, so the selected range comes around again without user action.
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
        // Releasing frees the player; nulling the field lets onResume or onSelectRangeEnd build a
        // new one.
        if (videoPlayer != null) {
            videoPlayer.removeListener(this);
            videoPlayer.setPlayWhenReady(false);
            videoPlayer.release();
            videoPlayer = null;
        }
        // Polling must stop here because each tick reads videoPlayer, which is now null.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void initViews() {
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
        // The one-second delay lets the layout settle before the trimmer loads frames; maxDuration
        // is already set because initializePlayer ran above.
        new Handler().postDelayed(() -> displayTrimmerView(videoPath), 1000);
    }

    /**
     * All five speed buttons follow one pattern: the tapped one gets the accent background, the
     * other four become transparent, and selectedTempo takes its factor (0.25, 0.50, 1.0, 2.0 or
     * 3.0). The choice takes effect on the next poll tick inside the range.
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

    /**
     * Polls the player position repeatedly on the main thread. Example: with a range of 2000 to
     * 5000 and tempo "2.0", a position of 3000 sets 2x speed and a position of 6000 resets it to
     * 1x. The null check stops a second call, from onResume or from STATE_READY, from starting a
     * duplicate stream.
     */
    private void startObservable() {
        if (disposable == null) {
            disposable = Observable.interval(700, TimeUnit.MICROSECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        long currentPlayPosition = videoPlayer.getCurrentPosition();
                        if (playerRange != null && playerRange.contains(currentPlayPosition)) {
                            speedChanged();
                        } else {
                            resetSpeed();
                        }
                    });
        }
    }

    /**
     * Leaves the current speed unchanged when no option has been chosen.
     */
    private void speedChanged() {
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                onBackPressed();
                break;
            case R.id.imgSave:
                saveChanges();
                break;
            case R.id.play_button:
                // Toggles playback, then sets the icon from the new state, so the icon shows pause
                // while playing.
                videoPlayer.setPlayWhenReady(!videoPlayer.getPlayWhenReady());
                if (videoPlayer.getPlayWhenReady()) {
                    play_button.setImageResource(R.drawable.ic_pause_white);
                } else {
                    play_button.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
                break;
        }
    }

    @SuppressLint("MissingPermission")
    private void saveChanges() {
        // Builds a config from the trim bounds, the full duration and the chosen speed, with no
        // filter at full intensity; speed defaults to 1.0 when none was picked. The config is
        // added to the shared list in AppInstance for the caller to read after RESULT_OK.
        EditorConfig editorConfig = new EditorConfig();
        editorConfig.setStartTime(startPosition);
        editorConfig.setEndTime(endPosition);
        editorConfig.setFilter("");
        editorConfig.setMaxTime(maxDuration);
        editorConfig.setFilterIntensity(1f);
        editorConfig.setSpeed(selectedTempo != null ? Float.parseFloat(selectedTempo) : 1.0f);
        AppInstance.getInstance().getEditorConfigs().add(editorConfig);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void isPermissionGranted(boolean isGranted, String permission) {
        // A granted permission result saves exactly as the Save button does.
        if (isGranted) saveChanges();
    }

    /**
     * Offers Save (store the config and finish with RESULT_OK), Cancel (stay on screen) or Discard
     * (finish with RESULT_CANCELED).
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
    public void onSelectRange(long startPosition, long endPosition) {
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; the dialog decides.
        showSaveDialog();
    }

    @Override
    public void onSelectRangeStart() {
        // Pauses playback while the user drags the trimmer handles.
        videoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void onSelectRangeEnd(long startPosition, long endPosition) {
        // Stores the bounds for saving and builds the inclusive range that polling checks, then
        // resumes playback; if the player was released it is rebuilt instead, which leaves it
        // paused.
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        playerRange = Range.between(startPosition, endPosition);
        if (videoPlayer != null) {
            videoPlayer.setPlayWhenReady(true);
            play_button.setImageResource(R.drawable.ic_pause_white);
        } else {
            initializePlayer();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only STATE_READY matters here: once the media is ready, position polling starts, and
        // startObservable does nothing if polling is already running.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_ENDED:
                break;
            case Player.STATE_READY:
                startObservable();
                break;
            default:
                break;
        }
    }
}
