/*
 * Runs the duet recording screen: it plays a source video given in the launch intent alongside the
 * live camera in one GL view and records the result into one or more mp4 segments.
 * onCreateActivity sizes the camera from the source video and wires every control to the shared
 * view mCameraView. RecordListener moves recording through start, pause, resume and stop, and a
 * one-second Rx ticker adds to elapsedTime, which drives the progress bar, the save button and the
 * stop at the maximum length. Each finished segment path is added to createdFiles, and saving
 * hands the whole list with the source video path to EditorActivity. A reset deletes only the
 * current segment and rolls the time back to where that segment began.
 */
package com.brirorio.shortvideo.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.adapter.BriroRioFilterAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.camera.CameraInstance;
import com.brirorio.shortvideo.databinding.ActivityRecordVideoBinding;
import com.brirorio.shortvideo.extensions.audio.AudioWife;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.interfaces.FilterListener;
import com.brirorio.shortvideo.interfaces.PlaybackSpeedListener;
import com.brirorio.shortvideo.models.BriroRioFilter;
import com.brirorio.shortvideo.nativePort.BriroRioNativeLibrary;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;
import com.brirorio.shortvideo.view.CameraGLSurfaceView;
import com.brirorio.shortvideo.view.CameraGLSurfaceViewWithVideo;
import com.brirorio.shortvideo.view.DuetCameraRecordGLSurfaceView;
import com.brirorio.shortvideo.view.DuetGLSurfaceView;
import com.brirorio.shortvideo.view.VideoPlayerGLSurfaceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * This activity uses the camera/camcorder as the A source of image/video data.
 */
public class BaseDuetCameraActivity extends BaseActivity implements FilterListener, PlaybackSpeedListener {


    /**
     * View binding for the recording layout, set by onCreateActivity; every handler below reads
     * it, so it must be set before any of them runs.
     */
    ActivityRecordVideoBinding binding;
    /**
     * Default camera frame size, replaced in onCreateActivity by half the source video width and a
     * matching height.
     */
    protected int cameraWidth = 720;
    protected int cameraHeight = 1280;

    /**
     * Default recording output size, replaced in onCreateActivity by the full source video width
     * and the computed camera height.
     */
    protected int renderHeight = 1280;
    protected int renderWidth = 720;
    /**
     * Built with no Looper argument, so it posts to the thread that creates the activity;
     * callbacks use it to get their UI changes onto that thread.
     */
    Handler handler = new Handler();
    /**
     * Whether beautify is on; the beautify button flips it and swaps the button background to
     * match.
     */
    private boolean beautifyApplied;
    /**
     * Handle of the one-second ticker that adds to elapsedTime; it is rebuilt only when null or
     * disposed, so at most one ticker runs at a time.
     */
    private Disposable countDownTimer;
    /**
     * Delay countdown shown before recording starts; it is null when no countdown is pending, and
     * onResume uses a non-null value to start a fresh one.
     */
    private CountDownTimer startTimer;
    /**
     * Recorded time in milliseconds, scaled by the chosen playback speed; it drives the progress
     * bar, the timer label and the minimum and maximum checks.
     */
    private long elapsedTime = 0;
    /**
     * Value of elapsedTime when the current segment began, restored when that segment is reset.
     */
    private long segmentStartTime = 0;
    private SeekBar seekBar = null;
    /**
     * Delay in whole seconds from timerSeekBar (0 to 25); zero means recording starts at once.
     */
    private int timerValue;
    /**
     * Paths of the segments that ended without a reset, in recording order.
     */
    private List<String> createdFiles = new ArrayList<>();
    private ArrayList<BriroRioFilter> filters = new ArrayList<>();
    private ArrayList<BriroRioFilter> effects = new ArrayList<>();
    private BriroRioFilterAdapter briroRioFilterAdapter;
    /**
     * Paths handed to the editor; openEditor fills it from createdFiles.
     */
    private List<String> processedFiles = new ArrayList<>();
    /**
     * Cleared while a recording start or end is in progress; the record and speed buttons do
     * nothing until it is set again.
     */
    boolean isValid = true;
    /**
     * Path of the segment being recorded now; it is added to createdFiles or deleted when that
     * segment ends.
     */
    private String recordFilename;
    private LinearLayout progressBarLayout;
    /**
     * Source video for the duet; without a readable file here the activity finishes in
     * onCreateActivity.
     */
    private File videoFile;
    private String duetUserId;
    private String duetUserName;

    private DuetGLSurfaceView mCameraView;


    /**
     * Result handlers for pause and resume; each posts through handler so the icon and ticker
     * changes run on the handler's thread.
     */
    private DuetCameraRecordGLSurfaceView.PauseResumeRecordingCallback pauseResumeRecordingCallback =
            new DuetCameraRecordGLSurfaceView.PauseResumeRecordingCallback() {
                @Override
                public void pause(boolean ok) {
                    handler.post(() -> {
                        // A failed pause means recording goes on, so the pause icon stays.
                        if (!ok) {
                            showError(getString(R.string.error));
                            binding.recordButton.setImageResource(R.drawable.ic_pause_white);
                        } else {
                            // If the limit was reached by the time the pause landed, the segment
                            // is ended without opening the editor.
                            if (elapsedTime >= Constants.MAX_VIDEO_RECORD_TIME) {
                                binding.recordButton.setEnabled(false);
                                stopRecording(false, false);
                            }
                            binding.recordButton.setImageResource(R.drawable.ic_record_white);
                        }
                    });
                }

                @Override
                public void resume(boolean ok) {
                    handler.post(() -> {
                        // A failed resume leaves recording paused, so the record icon stays.
                        if (!ok) {
                            showError(getString(R.string.error));
                            binding.recordButton.setImageResource(R.drawable.ic_record_white);
                        } else {
                            // The ticker disposes itself while recording is paused, so a new one
                            // has to be created on resume.
                            startCountdownTimer();
                            binding.recordButton.setImageResource(R.drawable.ic_pause_white);
                        }
                    });
                }
            };

    private BriroRioFilter selectedFilter = null;
    private BriroRioFilter selectedEffect = null;
    private String selectedPlaybackSpeed;
    private String selectedTempo;

    /**
     * Hides the status and navigation bars in sticky immersive mode; it is called again after
     * toasts and on resume because those can bring the bars back.
     */
    final void hideSystemUI() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Starts a ticker that fires every second on the main thread. While recording is running and
     * not paused it adds to elapsedTime and refreshes the progress bar and label; at any other
     * tick it disposes itself.
     */
    private void createNewCountdownTimer() {
        if (countDownTimer == null || countDownTimer.isDisposed()) {
            countDownTimer = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                        if (mCameraView != null && mCameraView.isRecording() && !mCameraView.isRecordingPaused()) {

                            // With a speed chosen, each real second counts as
                            // selectedPlaybackSpeed seconds: "2.0" adds 2000 ms and "0.5" adds 500
                            // ms; with no tempo chosen it adds a plain 1000 ms.
                            if (!TextUtils.isEmpty(selectedTempo)) {
                                elapsedTime += Float.parseFloat(selectedPlaybackSpeed) * 1000;
                            } else {
                                elapsedTime += 1000;
                            }

                            // s is the total seconds and feeds the progress bar, whose max is also
                            // in seconds; the label shows the seconds within the minute, so 75000
                            // ms gives progress 75 and the text "1:15".
                            long m = TimeUnit.MILLISECONDS.toMinutes(elapsedTime);
                            long s = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);

                            binding.pbar.setProgress((int) s);
                            binding.tvTimer.setText(m + ":" + (s % 60));

                            // Reaching the maximum clicks the record button, and RecordListener
                            // then takes its stop branch.
                            if (elapsedTime >= Constants.MAX_VIDEO_RECORD_TIME) {
                                stopVideo();
                            } else if (elapsedTime >= Constants.MIN_VIDEO_TIME) {
                                // Past the minimum length the save button is shown, since saving
                                // is only accepted from that point.
                                if (binding.editingVideoOptions.layoutSave.getVisibility() != View.VISIBLE) {
                                    binding.editingVideoOptions.layoutSave.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (!countDownTimer.isDisposed()) {
                            countDownTimer.dispose();
                        }
                    });
        }
    }

    /**
     * Counts down timerValue seconds in steps of one second and starts recording when it finishes.
     * For timerValue 5 the duration is 5000 ms; the label first shows that raw count, and each
     * tick replaces it with minutes:seconds.
     */
    private void createNewStartTimer() {
        long duration = timerValue * 1000;
        binding.timer.setText(String.valueOf(duration));
        startTimer = new CountDownTimer(duration, 1000) {

            public void onTick(long millisUntilFinished) {
                handler.postDelayed(() -> {
                    if (!isFinishing()) {
                        long m = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                        long s = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                        binding.timer.setText(m + ":" + s);
                    }
                }, 0);
            }

            public void onFinish() {
                // Cleared first so onResume does not start the countdown again once it has
                // finished.
                startTimer = null;
                handler.postDelayed(() -> {
                    binding.timer.setVisibility(View.GONE);
                    startRecording();
                }, 0);
            }
        };
        startTimer.start();
    }

    /**
     * Goes through the record button's listener so the same checks apply as for a tap.
     */
    private void stopVideo() {
        binding.recordButton.callOnClick();
    }

    /**
     * Hands every finished segment to the editor launch.
     */
    private void openEditor() {
        processedFiles.addAll(createdFiles);
        launchEditor();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        AudioWife.getInstance().release();
    }


    /**
     * Opens the sound list with the maximum record length as the duration cap; it does nothing
     * while recording, and the result comes back under request code 342.
     */
    public void showAddMusicFragment() {

        if (mCameraView.isRecording()) {
            return;
        }
        Intent intent = new Intent(this, SoundListActivity.class);
        intent.putExtra("MAX_DURATION", Constants.MAX_VIDEO_RECORD_TIME);

        startActivityForResult(intent, 342);
    }


    /**
     * Sends the segment paths, the duet flags and user details, and the source video path to
     * EditorActivity, then finishes so Back does not return to this screen.
     */
    private void launchEditor() {
        Intent intent = new Intent(this, EditorActivity.class);
        ArrayList<String> list = new ArrayList<String>(processedFiles);
        intent.putStringArrayListExtra("file_paths", list);
        intent.putExtra("IS_AUDIO_IN_VIDEO", false);
        intent.putExtra("IS_DUET", true);
        intent.putExtra("DUET_USER_NAME", duetUserName);
        intent.putExtra("DUET_USER_ID", duetUserId);
        intent.putExtra("video_path", videoFile.getAbsolutePath());
        startActivity(intent);
        finish();
    }

    /**
     * Entry point used by the resume callback to restart the ticker.
     */
    final void startCountdownTimer() {
        createNewCountdownTimer();
    }

    /**
     * Asks before discarding the current segment; it does nothing when no time has been recorded.
     * Yes calls stopRecording with reset set, which ends the recording, deletes that segment and
     * rolls elapsedTime back; dialog failures are reported to Crashlytics.
     */
    private void reset() {
        if (elapsedTime <= 0) {
            return;
        }
        try {
            MaterialDialog dialog = new MaterialDialog(this, ModalDialog.INSTANCE);

            dialog.title(R.string.grab_music, null);
            dialog.icon(R.mipmap.ic_launcher, null);
            dialog.message(R.string.reset_recording, null, null);
            dialog.positiveButton(R.string.yes, null, materialDialog -> {
                materialDialog.dismiss();
                stopRecording(false, true);
                return null;
            });
            dialog.negativeButton(R.string.no, null, materialDialog -> {
                materialDialog.dismiss();
                return null;
            });
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets up the screen from the given binding: it reads the duet source from the intent, sizes
     * the camera, adds the GL view and wires every control. If the source video cannot be read it
     * finishes and returns before any listener is attached.
     */
    protected void onCreateActivity(ActivityRecordVideoBinding activityRecordVideoBinding) {
        binding = activityRecordVideoBinding;
        // The progress bar counts in seconds, matching the seconds value the ticker passes to
        // setProgress.
        long max_record_time_secs = TimeUnit.MILLISECONDS.toSeconds(Constants.MAX_VIDEO_RECORD_TIME);
        binding.pbar.setMax((int) max_record_time_secs);

        mCameraView = null;
        // The view is built with the application context, not the activity, and starts on the back
        // camera.
        mCameraView = new DuetGLSurfaceView(AppInstance.getInstance(), null);
        mCameraView.presetCameraForward(false);

        if (null != getIntent()) {
            String duetFilePath = getIntent().getStringExtra("DUET_FILE_PATH");

            duetUserId = getIntent().getStringExtra("DUET_USER_ID");
            duetUserName = getIntent().getStringExtra("DUET_USER_NAME");

            // Only a non-empty path sets videoFile; playback finishing ends recording through
            // playCompletionCallback.
            if (StringUtils.isNotEmpty(duetFilePath)) {
                videoFile = new File(duetFilePath);
                mCameraView.setVideoUri(videoFile.getAbsolutePath(), new VideoPlayerGLSurfaceView.PlayPreparedCallback() {
                    @Override
                    public void playPrepared(MediaPlayer mediaPlayer) {

                    }
                }, playCompletionCallback);
            }
        }

        // Nothing below runs without a readable source video, since its size sets the camera and
        // output sizes.
        if (videoFile == null || !videoFile.canRead()) {
            finish();
            return;
        }

        int videoWidth = Utils.getVideoWidth(this, videoFile);
        int videoHeight = Utils.getVideoHeight(this, videoFile);

        // The camera takes half of the width; its height keeps the video's aspect ratio, rounded up to an even value.
        int tempCameraWidth = videoWidth / 2;
        // Example: a 720x1001 source gives width 360; 360 divided by 0.71928 is 500.5, half is
        // 250.25, ceil gives 251 and doubling gives a height of 502.
        int tempCameraHeight = (int) (Math.ceil(tempCameraWidth / ((float) videoWidth / videoHeight) / 2f) * 2);

        // The camera frame gets the computed half size, while the recording is as wide as the
        // whole source video and as tall as the camera frame.
        cameraHeight = tempCameraHeight;
        cameraWidth = tempCameraWidth;
        renderHeight = tempCameraHeight;
        renderWidth = videoWidth;

        // Image requests from the native library are served by mLoadImageCallback, from the memory
        // cache or app assets.
        BriroRioNativeLibrary.setLoadImageCallback(mLoadImageCallback, null);

        FrameLayout wrap_view = binding.wrapView;

        // The container holds only the GL view, so any earlier child is removed first.
        wrap_view.removeAllViews();
        wrap_view.addView(mCameraView);

        binding.editingVideoOptions.reset.setOnClickListener(v -> reset());
        binding.editingVideoOptions.layoutSave.setVisibility(View.GONE);
        // Save works only past the minimum length: while recording it ends the segment and opens
        // the editor once that ends, otherwise it opens the editor straight away; below the
        // minimum it shows a toast whose count is fixed at 7.
        binding.editingVideoOptions.layoutSave.setOnClickListener(v -> {
            if (elapsedTime >= Constants.MIN_VIDEO_TIME) {
                if (mCameraView.isRecording()) {
                    stopRecording(true, false);
                } else {
                    openEditor();
                }
            } else {
                Utilities.showGlideToast(this, getString(R.string.min_video_recording_time_error, String.valueOf(7L)));
                handler.postDelayed(this::hideSystemUI, 500);
            }
        });

        // The delay slider counts whole seconds from 0 to 25.
        binding.timerSeekBar.setProgress(0);
        binding.timerSeekBar.setMax(25);
        binding.editingVideoOptions.layoutTimer.setOnClickListener(view -> {
            if (binding.timerLayout.getVisibility() == View.VISIBLE) {
                binding.timerLayout.setVisibility(View.GONE);
            } else {
                binding.timerLayout.setVisibility(View.VISIBLE);
            }
        });
        binding.editingVideoOptions.layoutAudio.setOnClickListener(view -> showAddMusicFragment());
        binding.timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Slider position is the delay in seconds, so 12 shows "0:12"; the label is
                // visible only for a non-zero delay.
                timerValue = i;
                long duration = timerValue * 1000;
                long m = TimeUnit.MILLISECONDS.toMinutes(duration);
                long s = TimeUnit.MILLISECONDS.toSeconds(duration);
                binding.timer.setText(m + ":" + s);
                if (timerValue > 0) {
                    binding.timer.setVisibility(View.VISIBLE);
                } else {
                    binding.timer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        binding.recordButton.setOnClickListener(new RecordListener());

        // Each tap applies the mode at flashIndex and then moves on, so taps alternate torch, off,
        // torch.
        binding.editingVideoOptions.layoutFlash.setOnClickListener(new View.OnClickListener() {
            String[] flashModes = new String[]{
                    Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_OFF
            };
            int flashIndex = 0;


            @Override
            public void onClick(View v) {
                mCameraView.setFlashLightMode(flashModes[flashIndex]);
                flashIndex = (flashIndex + 1) % flashModes.length;
            }
        });

        // The output size and the camera size are given together with the source video size so the
        // view can fit the camera beside the video.
        mCameraView.presetRecordingSize(renderWidth, renderHeight);
        mCameraView.setPictureSize(cameraWidth, cameraHeight, true, videoWidth, videoHeight);
        // As a media overlay the surface sits above other surfaces in the window but below the
        // window's own views, so the controls stay visible over it.
        mCameraView.setZOrderOnTop(false);
        mCameraView.setZOrderMediaOverlay(true);
        mCameraView.setOnCreateCallback(new CameraGLSurfaceViewWithVideo.OnCreateCallback() {
            @Override
            public void createOver() {
            }
        });

        // The zoom range can only be read once the camera is open, so the zoom bar is set up here.
        mCameraView.setOnCameraReadyCallback(() -> {
            setZoom();
        });


        // An active effect is cleared before the switch and applied again afterwards, so
        // selectedFilter recomputes any mirror value for the new camera facing.
        binding.editingVideoOptions.layoutSwitchCamera.setOnClickListener(v -> {
            if (selectedEffect != null) {
                mCameraView.setEffectWithConfig("", "");
            }
            mCameraView.switchCamera();

            if (selectedEffect != null) {
                selectedFilter(selectedEffect);
            }
        });


        // Intensity is the slider position over 100, so 50 gives 0.5; setFilter later changes the
        // max to 15 or 80 for some configs, which caps intensity at 0.15 or 0.8.
        seekBar = binding.filterSeekBar;
        seekBar.setMax(100);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                float intensity = (float) i / 100;
                // The list tag says whether filters or effects are showing, and the intensity goes
                // to the matching selection only.
                if (binding.rvFilter.getTag() != null && binding.rvFilter.getTag().equals("FILTERS")) {
                    if (selectedFilter != null) {
                        mCameraView.setFilterIntensity(intensity, selectedFilter.getId());
                    }
                } else if (binding.rvFilter.getTag() != null && binding.rvFilter.getTag().equals("EFFECTS")) {
                    if (selectedEffect != null) {
                        mCameraView.setFilterIntensity(intensity, selectedEffect.getId());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Slider positions go straight to the camera zoom; its max comes from setZoom, and any
        // failure is sent to Crashlytics.
        binding.zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    mCameraView.handleZoom(i);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mCameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Each touch-down focuses at the tap point given as fractions of the view size, so
                // a tap at x 540 on a 1080-wide view gives 0.5; if autofocus fails the camera goes
                // back to continuous video focus. Every event is consumed.
                final int action = event.getActionMasked();

                if (action == MotionEvent.ACTION_DOWN) {
                    final String msg = String.format("Tap to focus: %g, %g", event.getX(), event.getY());

                    final float xPercent = event.getX() / mCameraView.getWidth();
                    final float yPercent = event.getY() / mCameraView.getHeight();

                    mCameraView.focusAtPoint(xPercent, yPercent,
                            new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean b, Camera camera) {
                                    if (!b) {
                                        mCameraView.cameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                    }
                                }
                            });
                }
                return true;
            }
        });
        initSpeeds();

        // Shows the effects list if the panel is hidden or currently showing filters, otherwise
        // hides the panel; the work is posted to run after the current event.
        binding.editingVideoOptions.layoutEffects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editingVideoOptions.layoutEffects.post(() -> {
                    if (binding.filterLayout.getVisibility() == View.GONE || (binding.rvFilter.getTag() != null && binding.rvFilter.getTag().equals("FILTERS"))) {
                        setEffects();
                        binding.filterSeekBar.setVisibility(View.VISIBLE);
                        binding.rvFilter.setVisibility(View.VISIBLE);
                        binding.timerLayout.setVisibility(View.GONE);

                        binding.filterLayout.setVisibility(View.VISIBLE);
                    } else if (binding.filterLayout.getVisibility() == View.VISIBLE) {
                        binding.filterLayout.setVisibility(View.GONE);
                        binding.filterSeekBar.setVisibility(View.GONE);
                    }
                });
            }
        });
        // Mirror of the effects button: shows filters if the panel is hidden or showing effects,
        // otherwise hides it.
        binding.editingVideoOptions.layoutFilters.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                binding.editingVideoOptions.layoutEffects.post(() -> {
                    if (binding.filterLayout.getVisibility() == View.GONE || (binding.rvFilter.getTag() != null && binding.rvFilter.getTag().equals("EFFECTS"))) {
                        setFilters();
                        binding.filterSeekBar.setVisibility(View.VISIBLE);
                        binding.rvFilter.setVisibility(View.VISIBLE);
                        binding.timerLayout.setVisibility(View.GONE);

                        binding.filterLayout.setVisibility(View.VISIBLE);
                    } else if (binding.filterLayout.getVisibility() == View.VISIBLE) {
                        binding.filterLayout.setVisibility(View.GONE);
                        binding.filterSeekBar.setVisibility(View.GONE);
                    }
                });
            }
        });


        // Toggles beautify on the camera and marks the button with a dark background while it is
        // on.
        binding.editingVideoOptions.layoutBeautify.setOnClickListener(view -> handler.post(() -> {
            if (beautifyApplied) {
                binding.editingVideoOptions.layoutBeautify.setBackgroundResource(R.color.transparent);
                mCameraView.removeBeutify();
                beautifyApplied = false;
            } else {
                binding.editingVideoOptions.layoutBeautify.setBackgroundResource(R.color.blackTransparent);
                mCameraView.setBeutify();
                beautifyApplied = true;
            }
        }));

        // Shows or hides the speed panel, ignored while a recording start or end is pending. On
        // opening, only the button that matches the stored speed is highlighted: layoutSpeed1 to
        // layoutSpeed5 stand for 4.0, 2.0, 1.0, 0.5 and 0.3.
        binding.editingVideoOptions.layoutSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isValid) {
                    return;
                }
                if (binding.layoutSpeedOptions.getRoot().getVisibility() == View.VISIBLE) {
                    binding.layoutSpeedOptions.getRoot().setVisibility(View.GONE);
                } else {
                    binding.layoutSpeedOptions.getRoot().setVisibility(View.VISIBLE);
                    binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.color.transparent);
                    binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.color.transparent);
                    binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.color.transparent);
                    binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.color.transparent);
                    binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.color.transparent);
                    if (selectedPlaybackSpeed != null && selectedPlaybackSpeed.equals("4.0")) {
                        binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.drawable.window_background);
                    } else if (selectedPlaybackSpeed != null && selectedPlaybackSpeed.equals("2.0")) {
                        binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.drawable.window_background);
                    } else if (selectedPlaybackSpeed != null && selectedPlaybackSpeed.equals("1.0")) {
                        binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.drawable.window_background);
                    } else if (selectedPlaybackSpeed != null && selectedPlaybackSpeed.equals("0.5")) {
                        binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.drawable.window_background);
                    } else if (selectedPlaybackSpeed != null && selectedPlaybackSpeed.equals("0.3")) {
                        binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.drawable.window_background);
                    }

                }
            }
        });
        binding.layoutSpeedOptions.getRoot().setVisibility(View.GONE);

        hideSystemUI();
    }

    /**
     * Shows the zoom bar with the camera's maximum zoom as its range, or hides it when the camera
     * reports no zoom.
     */
    private void setZoom() {
        if (mCameraView.getMaxZoom() > 0) {
            binding.zoomLayout.setVisibility(View.VISIBLE);
            binding.zoomBar.setMax(mCameraView.getMaxZoom());
        } else {
            binding.zoomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the filter list the first time, and when initFilters returns true it generates the
     * thumbnails and refreshes the adapter on the handler thread unless the activity is finishing.
     * Each call builds a new adapter with the current filter marked and tags the list "FILTERS"
     * for the intensity slider.
     */
    private void setFilters() {
        if (filters == null || filters.isEmpty()) {
            if (initFilters(filters, true)) {
                AppInstance.getInstance().generateFilterImages(new CameraGLSurfaceView.GenerateFilterImagesCallback() {
                    @Override
                    public void imagesGenerated(boolean ok) {
                        if (!isFinishing()) {
                            handler.postDelayed(() -> briroRioFilterAdapter.notifyDataSetChanged(), 0);
                        }
                    }
                }, filters);
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            binding.rvFilter.setLayoutManager(linearLayoutManager);
        }
        briroRioFilterAdapter = new BriroRioFilterAdapter(filters, null, this, this);
        briroRioFilterAdapter.setSelectedFilter(selectedFilter);

        binding.rvFilter.setAdapter(briroRioFilterAdapter);
        binding.rvFilter.setTag("FILTERS");
    }

    /**
     * Same as setFilters for effects, without thumbnail generation, tagging the list "EFFECTS".
     */
    public void setEffects() {

        if (effects == null || effects.isEmpty()) {
            initEffects(effects, true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);

            binding.rvFilter.setLayoutManager(linearLayoutManager);
        }

        briroRioFilterAdapter = new BriroRioFilterAdapter(effects, null, this, this);
        briroRioFilterAdapter.setSelectedFilter(selectedEffect);
        binding.rvFilter.setAdapter(briroRioFilterAdapter);
        binding.rvFilter.setTag("EFFECTS");

    }

    /**
     * Each speed button highlights itself and stores a playback speed together with its reciprocal
     * tempo: 4.0 with 0.25, 2.0 with 0.50, 1.0 with 1.0, 0.5 with 2.0 and 0.3 with 3.0. The tempo
     * goes to the camera view and the playback speed scales elapsedTime.
     */
    private void initSpeeds() {
        binding.layoutSpeedOptions.layoutSpeed1.setOnClickListener(view -> {
            binding.layoutSpeedOptions.getRoot().setBackgroundResource(R.color.blackTransparent);
            binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.drawable.window_background);
            binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.color.transparent);
            selectedPlaybackSpeed = "4.0";
            selectedTempo = "0.25";
            speedChanged();
        });
        binding.layoutSpeedOptions.layoutSpeed2.setOnClickListener(view -> {
            binding.layoutSpeedOptions.getRoot().setBackgroundResource(R.color.blackTransparent);
            binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.drawable.window_background);
            binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.color.transparent);
            selectedPlaybackSpeed = "2.0";
            selectedTempo = "0.50";
            speedChanged();
        });
        binding.layoutSpeedOptions.layoutSpeed3.setOnClickListener(view -> {
            binding.layoutSpeedOptions.getRoot().setBackgroundResource(R.color.blackTransparent);
            binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.drawable.window_background);
            binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.color.transparent);
            selectedPlaybackSpeed = "1.0";
            selectedTempo = "1.0";
            speedChanged();
        });
        binding.layoutSpeedOptions.layoutSpeed4.setOnClickListener(view -> {
            binding.layoutSpeedOptions.getRoot().setBackgroundResource(R.color.blackTransparent);
            binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.drawable.window_background);
            binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.color.transparent);
            selectedPlaybackSpeed = "0.5";
            selectedTempo = "2.0";
            speedChanged();
        });
        binding.layoutSpeedOptions.layoutSpeed5.setOnClickListener(view -> {
            binding.layoutSpeedOptions.getRoot().setBackgroundResource(R.color.blackTransparent);
            binding.layoutSpeedOptions.layoutSpeed1.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed4.setBackgroundResource(R.color.transparent);
            binding.layoutSpeedOptions.layoutSpeed5.setBackgroundResource(R.drawable.window_background);
            selectedPlaybackSpeed = "0.3";
            selectedTempo = "3.0";
            speedChanged();
        });

    }

    /**
     * Passes the stored tempo to the camera view; with no tempo chosen it does nothing.
     */
    private void speedChanged() {

        if (selectedTempo != null) {
            mCameraView.setSpeed(Float.parseFloat(selectedTempo));
        }
    }


    /**
     * Cancels any delay countdown but keeps the reference so onResume starts a fresh full
     * countdown, then stops the camera and releases the GL view before pausing it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (startTimer != null) {
            startTimer.cancel();
        }

        CameraInstance.getInstance().stopCamera();
        mCameraView.release(null);

        mCameraView.onPause();

    }

    /**
     * Restarts any countdown that onPause interrupted from its full length and hides the system
     * bars again.
     */
    @Override
    public void onResume() {
        super.onResume();

        mCameraView.onResume();
        if (startTimer != null) {
            createNewStartTimer();
        }
        hideSystemUI();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void addedFilter(BriroRioFilter filter) {
    }

    @Override
    public void selectedFilter(BriroRioFilter filter) {
        if (filter == null) {
            return;
        }
        String config = filter.getConfigStr();
        if (config != null) {
            if (config.contains("@dynamic wave")) {
                config = config.replace("1", String.valueOf((float) (0.03)));
            }
        }

        if (config != null && config.contains("mirror")) {
            int mirror = 1;
            if (mCameraView.isCameraBackForward()) {
                mirror = 1 - 1;
            } else {
                mirror = 1 - 0;
            }
            config = String.format(config, mirror);

            setFilter(filter, config);
        } else {
            setFilter(filter, config);
        }
    }

    @Override
    public void onFilterLongClick(BriroRioFilter fileter) {

    }

    /**
     * Records the choice as the effect or the filter by its type and sends the config to the
     * matching camera method. The intensity slider is then reset: wave configs get max 15 at 3,
     * motionflow configs max 80 at 50, all others max 100 at 100.
     */
    private void setFilter(BriroRioFilter filter, String config) {
        if (filter.isEffect()) {
            selectedEffect = filter;
            mCameraView.setEffectWithConfig(config, filter.getId());
        } else {
            selectedFilter = filter;
            mCameraView.setFilterWithConfig(config, filter.getId());
        }
        try {
            if (config.contains("wave")) {
                binding.filterSeekBar.setMax(15);
                binding.filterSeekBar.setProgress(3);
            } else if (config.contains("motionflow")) {
                binding.filterSeekBar.setMax(80);
                binding.filterSeekBar.setProgress(50);
            } else {
                binding.filterSeekBar.setMax(100);
                binding.filterSeekBar.setProgress(100);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * PlaybackSpeedListener callback that stores the pitch as playback speed and the tempo; it
     * does not pass them to the camera view.
     */
    @Override
    public void processVideo(String pitch, String tempo) {
        this.selectedPlaybackSpeed = pitch;
        this.selectedTempo = tempo;
    }

    /**
     * Marks where this segment starts for a possible reset, creates a new mp4 file and starts
     * recording 150 ms later with the chosen tempo, or 1.0 when none is set.
     */
    private void startRecording() {
        segmentStartTime = elapsedTime;
        recordFilename = StorageHelper.createNewFile(AppInstance.getAppContext(), ".mp4").getAbsolutePath();
        handler.postDelayed(() -> mCameraView.startRecording(recordFilename, new RecordingStartCallback(this),
                        true,
                selectedTempo != null ? Float.parseFloat(selectedTempo) : 1.0f
                ),
                150);
    }

    /**
     * Shows the message as a toast and hides the system bars again shortly after.
     */
    private synchronized void showError(String message) {

        Utilities.showGlideToast(this, message);
        handler.postDelayed(this::hideSystemUI, 100);
    }

    /**
     * When the source video finishes playing, the current segment is ended and the editor opened;
     * a playback error only shows a toast.
     */
    private VideoPlayerGLSurfaceView.PlayCompletionCallback playCompletionCallback = new VideoPlayerGLSurfaceView.PlayCompletionCallback() {
        @Override
        public void playComplete(MediaPlayer mediaPlayer) {
            stopRecording(true, false);
        }

        @Override
        public boolean playFailed(MediaPlayer mediaPlayer, int what, int extra) {
            Utilities.showGlideToast(BaseDuetCameraActivity.this, R.string.error);
            return true;
        }
    };

    /**
     * Refuses to pause under 2000 ms of recorded time. Otherwise it shows save once the minimum is
     * reached and posts the pause, whose result arrives in pauseResumeRecordingCallback.
     */
    private void pauseRecording() {
        if (elapsedTime < 2000) {
            Utilities.showGlideToast(this, R.string.please_record_minimum_msg);
            handler.postDelayed(this::hideSystemUI, 500);
        } else {
            if (elapsedTime >= Constants.MIN_VIDEO_TIME) {
                binding.editingVideoOptions.layoutSave.setVisibility(View.VISIBLE);
            }
            handler.post(() -> {
                mCameraView.pauseRecording(pauseResumeRecordingCallback);
            });
        }
    }

    /**
     * Posts the resume; the icon and ticker are updated in pauseResumeRecordingCallback.
     */
    private void resumeRecording() {
        handler.post(() -> mCameraView.resumeRecording(pauseResumeRecordingCallback));

    }

    /**
     * Ends the current segment; openEditor opens the editor afterwards and reset discards it.
     * Under 2000 ms only a reset is allowed. isValid stays false until endRecordingOK. Example
     * reset: with segmentStartTime 8000 and elapsedTime 14000, time returns to 8000 and the label
     * to "0:8".
     */
    private void stopRecording(final boolean openEditor, final boolean reset) {

        if (elapsedTime < 2000 && !reset) {
            Utilities.showGlideToast(this, R.string.please_record_minimum_msg);
            handler.postDelayed(this::hideSystemUI, 500);
        } else {
            binding.editingVideoOptions.layoutSave.setVisibility(View.VISIBLE);
            isValid = false;
            mCameraView.endRecording(new DuetCameraRecordGLSurfaceView.EndRecordingCallback() {
                @Override
                public void endRecordingOK() {
                    isValid = true;
                    // A kept segment is added to the list before the editor can read it, then the
                    // controls are restored on the handler thread.
                    if (!reset) {
                        createdFiles.add(recordFilename);

                        handler.postDelayed(() -> {
                                    binding.editingVideoOptions.layoutSave.setEnabled(true);
                                    if (elapsedTime >= Constants.MAX_VIDEO_RECORD_TIME) {
                                        binding.recordButton.setEnabled(false);
                                    }
                                    binding.recordButton.setImageResource(R.drawable.ic_record_white);

                                    if (openEditor) {
                                        openEditor();
                                    }
                                },
                                0);
                    } else {
                        // On reset the segment file is deleted, audio released and the chosen
                        // speed cleared, and the recorded time goes back to the segment start.
                        StorageHelper.delete(BaseDuetCameraActivity.this, recordFilename);
                        AudioWife.getInstance().release();
                        selectedPlaybackSpeed = null;
                        selectedTempo = null;
                        handler.post(() -> {
                            elapsedTime = segmentStartTime;
                            binding.pbar.setProgress((int) TimeUnit.MILLISECONDS.toSeconds(elapsedTime));
                            binding.tvTimer.setText(TimeUnit.MILLISECONDS.toMinutes(elapsedTime) + ":" + (TimeUnit.MILLISECONDS.toSeconds(elapsedTime) % 60));
                        });
                    }
                }
            });
        }
    }

    /**
     * Chooses what a tap on the record button does, in order: resume if paused, start if not
     * recording (after the delay countdown when timerValue is above zero), stop at the maximum
     * length, and pause otherwise. Taps are ignored while isValid is false.
     */
    private class RecordListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (!isValid) {
                return;
            }
            if (mCameraView.isRecordingPaused()) {
                resumeRecording();
            } else if (!mCameraView.isRecording()) {
                isValid = false;
                if (timerValue > 0) {
                    createNewStartTimer();
                } else {
                    startRecording();
                }
            } else if (elapsedTime >= Constants.MAX_VIDEO_RECORD_TIME) {
                stopRecording(false, false);
            } else {
                pauseRecording();
            }
        }
    }


    /**
     * Shared image loader for the native library: it returns a cached bitmap by name, or else
     * opens the name as an app asset, decodes it, caches it and returns it. It returns null if the
     * asset cannot be opened.
     */
    public static BriroRioNativeLibrary.LoadImageCallback mLoadImageCallback = new BriroRioNativeLibrary.LoadImageCallback() {
        @Override
        public void loadImageOK(Bitmap bmp, Object bmpCallbackArg) {

        }

        @Override
        public Bitmap loadImage(String name, Object arg) {
            final String errText = "Loading file: " + name;
            Bitmap bitmap = AppInstance.getInstance().getBitmapFromMemCache(name);
            if (bitmap != null) {
                return bitmap;
            }

            AssetManager am = AppInstance.getInstance().getAssets();
            InputStream is = null;
            try {
                is = am.open(name);
            } catch (final IOException e) {
                final String errorStr = "Can not open file " + name;


                return null;
            }

            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (final IOException e) {
                    // The stream has already been read.
                }
            }
            AppInstance.getInstance().addBitmapToMemoryCache(name, bitmap);

            return bitmap;
        }
    };

    /**
     * Hides the progress overlay if one is set and lets the window take touches again, reporting
     * any failure to Crashlytics.
     */
    @Override
    public void hideProgressBar() {

        try {
            if (progressBarLayout != null) {
                progressBarLayout.setVisibility(View.GONE);
            }

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Asks before leaving while recording or once more than one second has been recorded;
     * otherwise Back acts as usual.
     */
    @Override
    public void onBackPressed() {
        if (mCameraView.isRecording() || elapsedTime > 1000) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Yes leaves through the normal Back handling without opening the editor; Cancel keeps the
     * screen open.
     */
    private void showSaveDialog() {
        MaterialDialog dialog = new MaterialDialog(this, ModalDialog.INSTANCE);
        dialog.title(R.string.confirm, null);
        dialog.icon(R.mipmap.ic_launcher, null);
        dialog.message(R.string.msg_save_image, null, null);
        dialog.positiveButton(R.string.yes, null, materialDialog -> {
            materialDialog.dismiss();
            BaseDuetCameraActivity.super.onBackPressed();
            return null;
        });
        dialog.negativeButton(R.string.cancel, null, materialDialog -> {
            materialDialog.dismiss();
            return null;
        });
        dialog.show();
    }
}
