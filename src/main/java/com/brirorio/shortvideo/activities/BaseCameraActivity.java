/*
 * Drives a segmented video recorder screen: a GL camera view writes one mp4 per segment, and
 * start, pause, resume and stop all go through the record button's listener. The isValid flag
 * blocks that button while a start or an end is still pending. A one-second RxJava ticker advances
 * elapsedTime only while recording and not paused, scaled by the chosen playback speed. That value
 * gates saving, pausing, reset and the automatic stop at maximum length. Finished segment paths
 * collect in createdFiles and go to the editor activity, which replaces this one, together with
 * any chosen music file and the tag id. Filters and effects share one RecyclerView whose tag tells
 * the intensity slider which list is showing.
 */
package com.brirorio.shortvideo.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.brirorio.shortvideo.tasks.GenerateEffectImages;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.view.CameraGLSurfaceView;
import com.brirorio.shortvideo.view.CameraRecordGLSurfaceView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class BaseCameraActivity extends BaseActivity implements FilterListener, PlaybackSpeedListener {

	/**
	 * Listener for loading images into the textures.
	 */
	public static BriroRioNativeLibrary.LoadImageCallback mLoadImageCallback = new BriroRioNativeLibrary.LoadImageCallback() {
		@Override
		public Bitmap loadImage(String name, Object arg) {
			String message = "Loading file: " + name;
			AppInstance app = AppInstance.getInstance();
			Bitmap bitmap = app.getBitmapFromMemCache(name);
			if (bitmap != null)
				return bitmap;

			AssetManager am = app.getAssets();
			InputStream is = null;
			try {
				is = am.open(name);
			} catch (IOException e) {
				message = "Can not open file " + name;
				return null;
			}
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}

			// Cached under the asset name, so later requests for the same name skip the asset
			// read.
			app.addBitmapToMemoryCache(name, bitmap);
			return bitmap;
		}

		@Override
		public void loadImageOK(Bitmap bitmap, Object arg) {
		}
	};
	/**
	 * binding, handler and isValid have package access because RecordingStartCallback reads and
	 * writes them directly.
	 */
	ActivityRecordVideoBinding binding;
	/**
	 * Preset camera size, passed as height then width in onCreateActivity.
	 */
	protected int cameraWidth = 1280;
	protected int cameraHeight = 720;
	Handler handler = new Handler();

	private
	CameraRecordGLSurfaceView mCameraView;
	private boolean beautifyApplied;
	private String tagId;
	/**
	 * Start delay in seconds from the timer slider, 0 to 25; zero starts recording at once.
	 */
	private int timerValue;
	/**
	 * Pending start countdown. It is nulled when it finishes, so a non-null value in onResume
	 * means onPause interrupted a countdown.
	 */
	private CountDownTimer startTimer;
	private long startTimerElapsed;
	/**
	 * Recorded time in milliseconds, advanced only by the ticker while recording and not paused,
	 * and set back to the segment start when a segment is reset.
	 * It drives the progress bar, the save button and the automatic stop at maximum length.
	 */
	private long elapsedTime = 0;
	/**
	 * Value of elapsedTime when the current segment began; a reset rewinds elapsedTime to it.
	 */
	private long segmentStartTime = 0;
	private ProgressBar progressBar;
	private TextView progressMessageView;
	private LinearLayout progressBarLayout;
	private SeekBar seekBar = null;

	/**
	 * Paths of segments that ended normally, in recording order; openEditor copies them into
	 * processedFiles.
	 */
	private List<String> createdFiles = new ArrayList<String>();
	private ArrayList<BriroRioFilter> filters = new ArrayList<BriroRioFilter>();
	private ArrayList<BriroRioFilter> effects = new ArrayList<BriroRioFilter>();
	private BriroRioFilterAdapter briroRioFilterAdapter;
	private List<String> processedFiles = new ArrayList<String>();
	private File audioFile;
	private String recordFilename;
	/**
	 * Playback speed and tempo are set as a pair: the speed scales the ticker and the music, the
	 * tempo goes to the camera view. Null means normal speed everywhere it is read.
	 */
	private String selectedPlaybackSpeed;
	private String selectedTempo;
	/**
	 * False while a recording start or end is in flight; RecordListener ignores clicks and the
	 * speed panel will not open until it is true again.
	 */
	boolean isValid = true;

	private Disposable countDownTimer;

	private void createNewCountdownTimer() {

		// Keeps a single ticker: a call while one is live does nothing. The ticker disposes itself
		// once recording stops or pauses, so each resume makes a new one.
		if (this.countDownTimer == null || this.countDownTimer.isDisposed()) {
			this.countDownTimer = Observable.interval(1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ignored -> {
					if (mCameraView != null && mCameraView.isRecording() && !mCameraView.isRecordingPaused()) {
						// With a tempo chosen, each real second adds playback speed times 1000 ms:
						// at speed 0.5 a tick adds 500, at 2.0 it adds 2000.
						if (!TextUtils.isEmpty(selectedTempo)) {
							elapsedTime += (Float.parseFloat(selectedPlaybackSpeed) * 1000);
						} else
							elapsedTime += 1000;

						// The bar counts whole seconds against the max set in onCreateActivity.
						// The label shows minutes and seconds within the minute, so 75000 ms reads
						// 1:15.
						long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedTime);
						long seconds = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
						binding.pbar.setProgress((int) seconds);
						binding.tvTimer.setText(minutes + ":" + (seconds % 60));

						// At the maximum the stop goes through the record button, where
						// RecordListener sees a running recording at the limit and calls
						// stopRecording.
						if (elapsedTime >= Constants.MAX_VIDEO_RECORD_TIME) {
							stopVideo();
						} else if (elapsedTime >= Constants.MIN_VIDEO_TIME) {
							if (binding.editingVideoOptions.layoutSave.getVisibility() != View.VISIBLE) {
								binding.editingVideoOptions.layoutSave.setVisibility(View.VISIBLE);
							}
						}
					} else if (!this.countDownTimer.isDisposed()) {
						// Not recording, or paused: the ticker ends itself, and the resume
						// callback starts a fresh one.
						this.countDownTimer.dispose();
					}
				});
		}
	}

	private void createNewStartTimer() {

		// Seconds to milliseconds: 5 on the slider gives a 5000 ms countdown ticking once per
		// second.
		long countdownTime = timerValue * 1000;
		binding.timer.setText(String.valueOf(countdownTime));
		startTimer = new CountDownTimer(countdownTime, 1000) {
			public void onTick(long millisUntilFinished) {

				// The remaining time is stored, but onResume restarts the countdown from the full
				// timerValue, not from this value.
				startTimerElapsed = millisUntilFinished;

				handler.postDelayed(() -> {
					if (!isFinishing()) {
						long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
						long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
						binding.timer.setText(minutes + ":" + seconds);
					}
				}, 0);
			}

			public void onFinish() {
				// Cleared before recording starts, so a later onResume does not start a second
				// countdown.
				startTimer = null;
				handler.postDelayed(() -> {
					binding.timer.setVisibility(View.GONE);
					startRecording();
				}, 0);
			}
		}.start();
	}

	/**
	 * Immersive sticky full screen with status and navigation bars hidden. It is applied again
	 * after toasts, after dialogs and on resume.
	 */
	final void hideSystemUI() {

		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // set the content to appear under the system bars so that content
				// doesn't resize when the system bars hid and show.
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
				| View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
	}

	private void stopVideo() {

		// Goes through the button's listener rather than calling stopRecording, so the isValid
		// guard and the maximum-length check apply.
		binding.recordButton.callOnClick();
	}

	private void openEditor() {

		processedFiles.addAll(createdFiles);
		launchEditor();
	}

	/**
	 * Plays the chosen music at the current playback speed, or at 1 when none is set, only if its
	 * file exists. The shared player is initialized only when it reports that it is not.
	 * onAudioSelected, onDestroy and a reset release it.
	 */
	private void playAudio() {

		if (audioFile != null && audioFile.exists()) {
			float playbackSpeed = 1f;
			if (!TextUtils.isEmpty(selectedPlaybackSpeed))
				playbackSpeed = Float.parseFloat(selectedPlaybackSpeed);

			if (!AudioWife.getInstance().isInitialized()) {
				AudioWife.getInstance().init(this, Uri.fromFile(audioFile));
			}

			if (elapsedTime <= 0) {
				AudioWife.getInstance().play(playbackSpeed);
			} else {
				AudioWife.getInstance().play(playbackSpeed);
			}
		}
	}

	private void pauseAudio() {

		if (audioFile != null && audioFile.exists()) {
			AudioWife.getInstance().pause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// 342 is the request code sent by showAddMusicFragment. The selection is read from
		// AppInstance, not from the result intent.
		if (requestCode == 342 && resultCode == RESULT_OK) {
			audioFile = AppInstance.getInstance().getSelectedAudioFile();
			onAudioSelected();
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		AudioWife.getInstance().release();
	}

	private void onAudioSelected() {

		// Releases the shared player so that no playback state from an earlier file remains.
		AudioWife.getInstance().release();
	}

	public void showAddMusicFragment() {
		// Music cannot be changed while the camera view reports recording. The picker receives the
		// maximum recording length.
		if (mCameraView.isRecording())
			return;

		Intent intent = new Intent(this, SoundListActivity.class);
		intent.putExtra("MAX_DURATION", Constants.MAX_VIDEO_RECORD_TIME);
		startActivityForResult(intent, 342);
	}

	private void launchEditor() {

		Intent intent = new Intent(this, EditorActivity.class);
		// Passes a copy of the segment list, the music path only when one is chosen, and the tag
		// id. finish() removes this screen, so going back from the editor does not return here.
		intent.putStringArrayListExtra("file_paths", new ArrayList<>(processedFiles));
		if (audioFile != null)
			intent.putExtra("audio_path", audioFile.getAbsolutePath());

		intent.putExtra("IS_AUDIO_IN_VIDEO", false);
		intent.putExtra("tag_id", tagId);
		startActivity(intent);
		finish();
	}

	final void startCountdownTimer() {
		createNewCountdownTimer();
	}

	private void reset() {
		// Offered only once some time has been counted. Confirming ends the recording with reset
		// set, which deletes the segment in progress and rewinds the timer to segmentStartTime.
		// Earlier segments stay.
		if (elapsedTime > 0) {
			try {
				MaterialDialog dialog2 = new MaterialDialog(this, ModalDialog.INSTANCE);
				dialog2.title(R.string.grab_music, null);
				dialog2.icon(R.mipmap.ic_launcher, null);
				dialog2.message(R.string.reset_recording, null, null);
				dialog2.positiveButton(R.string.yes, null, dialog -> {
					dialog.dismiss();
					stopRecording(false, true);
					return null;
				});

				dialog2.negativeButton(R.string.no, null, dialog -> {
					dialog.dismiss();
					return null;
				});
				dialog2.show();
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Saved so that onCreateActivity can restore the tag id when the relaunch intent has none.
		outState.putString("tag_id", tagId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Setup entry for subclasses: stores the inflated binding, restores tagId, builds the camera
	 * view and wires every control. It must run before any other method here touches binding or
	 * mCameraView.
	 */
	protected void onCreateActivity(ActivityRecordVideoBinding binding, Bundle savedInstanceState) {
		this.binding = binding;
		// The bar max is in seconds, matching the per-second progress the ticker sets.
		binding.pbar.setMax((int) TimeUnit.MILLISECONDS.toSeconds(Constants.MAX_VIDEO_RECORD_TIME));
		tagId = getIntent().getStringExtra("tag_id");
		if (tagId == null && savedInstanceState != null)
			tagId = savedInstanceState.getString("tag_id");

		BriroRioNativeLibrary.setLoadImageCallback(mLoadImageCallback, null);

		FrameLayout wrapView = binding.wrapView;
		// Empties the container so that only the new camera view lives in it.
		wrapView.removeAllViews();
		mCameraView = null;

		mCameraView = new CameraRecordGLSurfaceView(AppInstance.getInstance(), null);
		mCameraView.presetCameraForward(false);

		wrapView.addView(mCameraView);

		binding.editingVideoOptions.reset.setOnClickListener(v -> reset());

		// Save stays hidden until the ticker, a pause or a stop shows it.
		binding.editingVideoOptions.layoutSave.setVisibility(View.GONE);
		binding.editingVideoOptions.layoutSave.setOnClickListener(b -> {
			// While recording, stopRecording with openEditor set saves this segment first and
			// opens the editor once it is finalized. When idle, the editor opens with the segments
			// already saved.
			if (elapsedTime >= Constants.MIN_VIDEO_TIME) {
				if (mCameraView.isRecording())
					stopRecording(true, false);
				else
					openEditor();
			} else {
				Utilities.showGlideToast(this, getString(R.string.min_video_recording_time_error, String.valueOf(7L)));
				handler.postDelayed(this::hideSystemUI, 500);
			}
		});

		binding.timerSeekBar.setProgress(0);
		// The start delay slider runs from 0 to 25 seconds.
		binding.timerSeekBar.setMax(25);
		binding.editingVideoOptions.layoutTimer.setOnClickListener(view -> {
			if (binding.timerLayout.getVisibility() == View.VISIBLE)
				binding.timerLayout.setVisibility(View.GONE);
			else
				binding.timerLayout.setVisibility(View.VISIBLE);
		});

		binding.editingVideoOptions.layoutAudio.setOnClickListener(view -> showAddMusicFragment());
		binding.timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// 0 hides the countdown label; 12 shows it as 0:12.
				timerValue = progress;
				long countdownTime = timerValue * 1000;
				long minutes = TimeUnit.MILLISECONDS.toMinutes(countdownTime);
				long seconds = TimeUnit.MILLISECONDS.toSeconds(countdownTime);
				binding.timer.setText(minutes + ":" + seconds);
				if (timerValue > 0)
					binding.timer.setVisibility(View.VISIBLE);
				else
					binding.timer.setVisibility(View.GONE);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		binding.recordButton.setOnClickListener(new RecordListener());

		binding.editingVideoOptions.layoutFlash.setOnClickListener(new View.OnClickListener() {
			// The first click turns the torch on and the next turns it off, as flashIndex cycles
			// 0, 1, 0.
			int flashIndex = 0;
			String[] flashModes = new String[]{Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF};

			@Override
			public void onClick(View view) {
				mCameraView.setFlashLightMode(flashModes[flashIndex]);
				flashIndex = ++flashIndex % flashModes.length;
			}
		});

		// Passed as height then width: 720 by 1280 with the defaults.
		mCameraView.presetRecordingSize(cameraHeight, cameraWidth);
		mCameraView.setPictureSize(cameraHeight, cameraWidth, true);
		mCameraView.setZOrderOnTop(false);
		mCameraView.setZOrderMediaOverlay(true);
		mCameraView.setFitFullView(true);

		mCameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
			@Override
			public void createOver() {
			}
		});

		// setZoom runs once the camera reports ready, and sizes the zoom bar from the camera
		// view's maximum zoom.
		mCameraView.setOnCameraReadyCallback(this::setZoom);

		binding.editingVideoOptions.layoutSwitchCamera.setOnClickListener(view -> {
			// An active effect is cleared before the switch and applied again after it, so mirror
			// configs are rebuilt for the new camera facing.
			if (selectedEffect != null)
				mCameraView.setEffectWithConfig("", "");
			mCameraView.switchCamera();
			if (selectedEffect != null)
				selectedFilter(selectedEffect);
		});

		seekBar = binding.filterSeekBar;
		seekBar.setMax(100);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Intensity is progress / 100, whatever the max. So 50 gives 0.5, and under the
				// wave range of 0 to 15 the strongest setting is 0.15. It goes to whichever list
				// the RecyclerView tag says is showing.
				float filterStrength = (float) progress / 100;
				if (binding.rvFilter.getTag() != null && binding.rvFilter.getTag().equals("FILTERS") && selectedFilter != null) {
					mCameraView.setFilterIntensity(filterStrength, selectedFilter.getId());
				} else if (binding.rvFilter.getTag() != null && binding.rvFilter.getTag().equals("EFFECTS") && selectedEffect != null) {
					mCameraView.setFilterIntensity(filterStrength, selectedEffect.getId());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		binding.zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					// Slider progress goes straight to the camera view; failures are reported, not
					// thrown.
					mCameraView.handleZoom(progress);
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
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getActionMasked();

				if (action == MotionEvent.ACTION_DOWN) {
					String msg = String.format("Tap to focus: %g, %g", event.getX(), event.getY());

					// The tap is normalized to 0..1 of the view: a tap at x 540 on a
					// 1080-pixel-wide view gives 0.5.
					float nx = event.getX() / mCameraView.getWidth();
					float ny = event.getY() / mCameraView.getHeight();

					mCameraView.focusAtPoint(nx, ny, new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {

							if (!success) {
								// Explicitly call again in "continuous" mode if necessary.
								mCameraView.cameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
							}
						}
					});
				}
				// Consumes every touch on the camera view.
				return true;
			}
		});

		initSpeeds();

		binding.editingVideoOptions.layoutEffects.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Opens the effects list when the panel is hidden or showing filters, and closes
				// it when effects are already showing. Opening also hides the timer panel.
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

		binding.editingVideoOptions.layoutFilters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				binding.editingVideoOptions.layoutEffects.post(() -> {

					// The same toggle for filters: it opens when the panel is hidden or showing
					// effects, and closes when filters already show.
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

		binding.editingVideoOptions.layoutBeautify.setOnClickListener(view -> handler.post(() -> {
			// Toggles beautify on the camera view and shows the state through the button
			// background.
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

		binding.editingVideoOptions.layoutSpeed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The speed panel cannot open while a start or stop is pending. Opening it
				// highlights the current speed; the five rows stand for 4.0, 2.0, 1.0, 0.5 and
				// 0.3.
				if (isValid) {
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
			}
		});
		hideSystemUI();
		// Picks up music already chosen in AppInstance at launch, then releases any player left
		// from before.
		audioFile = AppInstance.getInstance().getSelectedAudioFile();
		onAudioSelected();
	}

    private void setZoom() {
        // The zoom UI is shown only when the camera view reports a maximum zoom above 0.
        if (mCameraView.getMaxZoom() > 0) {
            binding.zoomLayout.setVisibility(View.VISIBLE);
            binding.zoomBar.setMax(mCameraView.getMaxZoom());
        } else binding.zoomLayout.setVisibility(View.GONE);
    }

    /**
     * The last applied filter and effect are tracked apart, so each list shows its own selection
     * and a camera switch can apply the effect again.
     */
    private BriroRioFilter selectedFilter = null;

	/**
	 * Builds the filter list once, on first use. When initFilters reports images to generate,
	 * thumbnails are made asynchronously and the adapter refreshes on the main thread if the
	 * activity is still alive. Each call makes a new adapter holding the current selection and
	 * tags the shared list FILTERS.
	 */
	private void setFilters() {

		if (filters == null || filters.isEmpty()) {
			boolean filtersGenerated = initFilters(filters, true);
			if (filtersGenerated) {
				AppInstance.getInstance().generateFilterImages(new CameraGLSurfaceView.GenerateFilterImagesCallback() {
					@Override
					public void imagesGenerated(boolean succeded) {
						if (!isFinishing()) {
							handler.postDelayed(() -> briroRioFilterAdapter.notifyDataSetChanged(), 0);
						}
					}
				}, filters);
			}

			LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			binding.rvFilter.setLayoutManager(layoutManager);
		}
		briroRioFilterAdapter = new BriroRioFilterAdapter(filters, null, this, this);
		briroRioFilterAdapter.setSelectedFilter(selectedFilter);
		binding.rvFilter.setAdapter(briroRioFilterAdapter);
		binding.rvFilter.setTag("FILTERS");
	}

	private BriroRioFilter selectedEffect = null;

	/**
	 * Builds the effect list once, on first use, with no thumbnail step. Each call makes a new
	 * adapter holding the current effect and tags the shared list EFFECTS.
	 */
	public void setEffects() {

		if (effects == null || effects.isEmpty()) {
			initEffects(effects, true);

			LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			binding.rvFilter.setLayoutManager(layoutManager);
		}
		briroRioFilterAdapter = new BriroRioFilterAdapter(effects, null, this, this);
		briroRioFilterAdapter.setSelectedFilter(selectedEffect);
		binding.rvFilter.setAdapter(briroRioFilterAdapter);
		binding.rvFilter.setTag("EFFECTS");
	}

	/**
	 * Each row stores a playback speed with its reciprocal tempo: 4.0 with 0.25, 2.0 with 0.50,
	 * 1.0 with 1.0, 0.5 with 2.0 and 0.3 with 3.0. The tempo goes to the camera view at once and
	 * to each new segment.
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
			binding.layoutSpeedOptions.layoutSpeed3.setBackgroundResource(R.color.transparent);
			binding.layoutSpeedOptions.layoutSpeed2.setBackgroundResource(R.drawable.window_background);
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

	private void speedChanged() {
		// Sends the tempo to the camera view; with no tempo chosen the view keeps its current
		// speed.
		if (selectedTempo != null)
			mCameraView.setSpeed(Float.parseFloat(selectedTempo));
	}

	@Override
	public void onPause() {

		super.onPause();
		// Cancels a pending start countdown without clearing it, so onResume starts it again. Then
		// it stops the shared camera and releases the view before pausing GL.
		if (startTimer != null)
			startTimer.cancel();
		CameraInstance.getInstance().stopCamera();
		mCameraView.release(null);
		mCameraView.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Resumes the view, restarts any countdown that onPause interrupted, and applies full
		// screen again.
		mCameraView.onResume();
		if (startTimer != null)
			createNewStartTimer();
		hideSystemUI();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public void selectedFilter(BriroRioFilter filter) {

		// A null filter or a null config changes nothing. Wave configs have every character 1
		// replaced by 0.03. Mirror configs are used as a format string, given 0 when
		// isCameraBackForward is true and 1 otherwise.
		if (filter == null)
			return;
		String configStr = filter.getConfigStr();

		if (configStr != null) {
			if (configStr.contains("@dynamic wave")) {
				configStr = configStr.replace("1", String.valueOf(0.03f));
			}

			setFilter(filter, configStr.contains("mirror") ? String.format(configStr, mCameraView.isCameraBackForward() ? 0 : 1) : configStr);
		}
	}

	@Override
	public void addedFilter(BriroRioFilter filter) {
	}

	@Override
	public void onFilterLongClick(BriroRioFilter filter) {
		// Moderators only: the effect preview is rendered on an io thread and uploaded if the file
		// is readable. The name keeps only ASCII letters and digits, lowercased, so Neon Glow!
		// becomes effect-neonglow. A failed render or an unreadable file ends with the overlay
		// hidden.
		if(Utilities.isModerator()){
			showProgressBar(R.string.processing_video);
			Observable.fromCallable(new GenerateEffectImages(Arrays.asList(filter)))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> {
						hideProgressBar();
						if(result){
							File file = StorageHelper.getEffectFile(AppInstance.getAppContext(),filter);
							if(file.exists() && file.canRead()){
								showProgressBar(R.string.pending_upload);
								String name = "effect-"+filter.getName().replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
								Utilities.getAPI().effectGif(name, MultipartBody.Part.createFormData("image"
										, file.getName()
										, RequestBody.create(MediaType.parse("image/*"), file)))
										.subscribeOn(Schedulers.io())
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(new UploadResultObserver(this));
							}
						}
					});
		}
	}

	private void setFilter(BriroRioFilter filter, String config) {

		// Effects and filters use separate camera calls, so one of each can be active at a time.
		if (filter.isEffect()) {
			selectedEffect = filter;
			mCameraView.setEffectWithConfig(config, filter.getId());
		} else {
			selectedFilter = filter;
			mCameraView.setFilterWithConfig(config, filter.getId());
		}
		// Setting the range also sets the progress. When that changes the value it fires
		// onProgressChanged and applies the starting intensity: wave starts at 3 / 100 = 0.03,
		// motionflow at 0.5, all others at 1.0.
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
		} catch (Exception error) {
			FirebaseCrashlytics.getInstance().recordException(error);
		}
	}

	@Override
	public void processVideo(String playbackSpeed, String tempo) {

		// Stores the pair without sending the tempo to the camera view; it takes effect at the
		// next recording start.
		selectedPlaybackSpeed = playbackSpeed;
		selectedTempo = tempo;
	}

	private void startRecording() {

		// Marks where this segment begins so that reset can rewind to it, then creates the
		// segment's own mp4 file.
		segmentStartTime = elapsedTime;
		recordFilename = StorageHelper.createNewFile(AppInstance.getAppContext(), ".mp4").getAbsolutePath();
		// The camera records its own audio only when no music file is chosen.
		boolean recordAudio = audioFile == null;
		playAudio();
		// Recording starts 150 ms after the music, at the chosen tempo or 1.
		// RecordingStartCallback then restores isValid and starts the ticker.
		handler.postDelayed(() -> {
			mCameraView.startRecording(recordFilename,
				new RecordingStartCallback(BaseCameraActivity.this),
				recordAudio,
				selectedTempo != null ? Float.parseFloat(selectedTempo) : 1);
		}, 150);
	}

	private synchronized void showError(String message) {

		Utilities.showGlideToast(this, message);
		// Applies full screen again after the toast.
		handler.postDelayed(this::hideSystemUI, 100);
	}

	private void pauseRecording() {

		// Refused with a toast under 2000 ms of total elapsed time, counted across all segments.
		// Otherwise the music pauses first, then the camera, and the pause callback sets the icon.
		if (elapsedTime < 2000) {
			Utilities.showGlideToast(this, R.string.please_record_minimum_msg);
			handler.postDelayed(this::hideSystemUI, 500);
		} else {
			if (elapsedTime >= Constants.MIN_VIDEO_TIME)
				binding.editingVideoOptions.layoutSave.setVisibility(View.VISIBLE);
			pauseAudio();
			handler.post(() -> mCameraView.pauseRecording(pauseResumeRecordingCallback));
		}
	}

	private void resumeRecording() {

		// Music restarts before the camera resumes. The resume callback then starts a new ticker,
		// since the old one disposed itself during the pause.
		playAudio();
		handler.post(() -> mCameraView.resumeRecording(pauseResumeRecordingCallback));
	}

	private void stopRecording(boolean openEditor, boolean reset) {

		// A reset skips the 2 s minimum. isValid stays false until endRecordingOK, so record
		// clicks are ignored while the file is finalized.
		if (elapsedTime < 2000 && !reset) {
			Utilities.showGlideToast(this, R.string.please_record_minimum_msg);
			handler.postDelayed(this::hideSystemUI, 500);
		} else {
			binding.editingVideoOptions.layoutSave.setVisibility(View.VISIBLE);
			isValid = false;
			mCameraView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
				@Override
				public void endRecordingOK() {
					pauseAudio();
					isValid = true;
					if (!reset) {
						// On a normal end the segment path is kept. Once the maximum is reached,
						// the record button stays disabled.
						createdFiles.add(recordFilename);
						handler.postDelayed(() -> {
							binding.editingVideoOptions.layoutSave.setEnabled(true);
							if (elapsedTime >= Constants.MAX_VIDEO_RECORD_TIME)
								binding.recordButton.setEnabled(false);
							binding.recordButton.setImageResource(R.drawable.ic_record_white);
							if (openEditor)
								openEditor();
						}, 0);
					} else {
						// A reset deletes this segment's file, drops music and speed settings, and
						// rewinds to segmentStartTime. With 10 s saved and a reset at 14 s, the
						// bar and label go back to 10 and 0:10.
						StorageHelper.delete(BaseCameraActivity.this, recordFilename);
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

	@Override
	public void hideProgressBar() {

		try {
			if (progressBarLayout != null)
				progressBarLayout.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

    public void showProgressBar(int messageId) {

        try {
            // The overlay is built once, centered in contentLayout, and reused. Each call sets the
            // message and makes the window ignore touches until hideProgressBar.
            if (progressBarLayout == null) {
                progressBarLayout = new LinearLayout(this);
                progressBarLayout.setOrientation(LinearLayout.VERTICAL);
                progressBarLayout.setGravity(Gravity.CENTER);
                progressBarLayout.setBackground(new ColorDrawable(getResources().getColor(R.color.blackTransparent)));
                progressBarLayout.setPaddingRelative(45, 25, 45, 25);
                progressBarLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

                progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
                progressBar.setMax(100);
                progressMessageView = new TextView(this);
                progressMessageView.setGravity(Gravity.CENTER);
                progressMessageView.setText(messageId);
                progressMessageView.setMaxWidth(Utilities.dpToPx(150f));
                progressMessageView.setTextColor(getResources().getColor(R.color.white));

                progressBarLayout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
                progressBarLayout.addView(progressMessageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                binding.contentLayout.addView(progressBarLayout, layoutParams);
            }
            progressMessageView.setText(messageId);
            progressBarLayout.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception error) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

	/**
	 * Outcome of camera pause and resume requests, applied on the main thread. A failed pause
	 * leaves recording running and keeps the pause icon, and a successful pause at the maximum
	 * ends the recording. A successful resume restarts the ticker.
	 */
	private CameraRecordGLSurfaceView.PauseResumeRecordingCallback pauseResumeRecordingCallback = new CameraRecordGLSurfaceView.PauseResumeRecordingCallback() {

		@Override
		public void pause(boolean paused) {
			handler.post(() -> {
				if (!paused) {
					showError(getString(R.string.error));
					binding.recordButton.setImageResource(R.drawable.ic_pause_white);
				} else {
					if (elapsedTime >= Constants.MAX_VIDEO_RECORD_TIME) {
						binding.recordButton.setEnabled(false);
						stopRecording(false, false);
					}
					binding.recordButton.setImageResource(R.drawable.ic_record_white);
				}
			});
		}

		@Override
		public void resume(boolean resumed) {
			handler.post(() -> {
				if (!resumed) {
					showError(getString(R.string.error));
					binding.recordButton.setImageResource(R.drawable.ic_record_white);
				} else {
					startCountdownTimer();
					binding.recordButton.setImageResource(R.drawable.ic_pause_white);
				}
			});
		}
	};

	@Override
	public void onBackPressed() {

        // Asks for confirmation while recording or after more than one second has been counted;
        // otherwise it leaves at once.
        if (mCameraView.isRecording() || elapsedTime > 1000)
            showSaveDialog();
        else
            super.onBackPressed();
	}

	private void showSaveDialog() {

		MaterialDialog dialog = new MaterialDialog(this, ModalDialog.INSTANCE);
		dialog.title(R.string.confirm, null);
		dialog.icon(R.mipmap.ic_launcher, null);
		dialog.message(R.string.msg_save_image, null, null);
		dialog.positiveButton(R.string.yes, null, dialog1 -> {
			dialog1.dismiss();
			// Confirming leaves through the default back action.
			super.onBackPressed();
			return null;
		});
		dialog.negativeButton(R.string.cancel, null, dialog1 -> {
			dialog1.dismiss();
			return null;
		});
		dialog.show();
	}

	/**
	 * One button covers every state. It is ignored while a start or end is pending, resumes when
	 * paused, and starts when idle, after the countdown if a delay is set. While recording it
	 * stops at the maximum and pauses otherwise.
	 */
	private class RecordListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (!isValid)
				return;
			if (mCameraView.isRecordingPaused()) {
				resumeRecording();
			} else {
				if (!mCameraView.isRecording()) {
					// Cleared here and restored by RecordingStartCallback, which also blocks
					// clicks during the start countdown.
					isValid = false;

					if (timerValue > 0)
						createNewStartTimer();
					else
						startRecording();
				} else {
					if (elapsedTime >= Constants.MAX_VIDEO_RECORD_TIME)
						stopRecording(false, false);
					else
						pauseRecording();
				}
			}
		}
	}
}
