/*
 * Runs a foreground service that records microphone audio, shows a draggable overlay button, and
 * hands the finished recording to BriroRioVideoEditor to produce a saved file. Notification
 * buttons send intent actions that onStartCommand routes to startForegroundService, startRecording
 * or stopRecording. The overlay's buttons call the same recording methods. startRecording sets up
 * the MediaRecorder, runs a Handler loop that updates the elapsed-time label, and swaps in a
 * recording notification. stopRecording stops the recorder, starts conversion with this service as
 * the FFMpegCallback, and leaves the foreground state; onSuccess then stores the output path in
 * DbHelper.
 */
package com.brirorio.shortvideo.service;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.BriroRioVideoEditor;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.helpers.NotificationsHelper;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.interfaces.FFMpegCallback;
import com.brirorio.shortvideo.utils.Utilities;

import java.io.File;
import java.util.Calendar;

public class GrabMusicService extends Service implements FFMpegCallback {
	private WindowManager mWindowManager;
	private View mFloatingView;

	/*Recording variables*/
	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;
	private MediaRecorder mRecorder = null;
	private String recordName;
	private Handler customHandler = new Handler();
	/**
	 * True from the start of startRecording until stopRecording, or until a start fails. The timer
	 * loop and the overlay toggle both read it.
	 */
	private boolean isRecording = false;
	/**
	 * Set when a conversion starts, so a second stop while one is running does not start another.
	 */
	private boolean isProcessingRecording = false;
	private long audioRecordingTimeStart;
	private NotificationCompat.Builder builder;
	private TextView startStopTv;

	@Override
	public void onCreate() {
		super.onCreate();
		renderView();
	}

	/**
	 * Returns true when no overlay was added. It also returns true when the action bar root inside
	 * the overlay is visible. Overlay taps use it to decide whether to stop recording.
	 */
	private boolean isViewCollapsed() {
		return mFloatingView == null || mFloatingView.findViewById(R.id.actionBarRootView).getVisibility() == View.VISIBLE;
	}

	private void renderView() {
		// On API 23 and later, without the draw-over-apps permission, no overlay is created.
		// mFloatingView then stays null, so startStopTv is null too, and onDestroy skips removing
		// the view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
			return;
		}
		mFloatingView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_grab_music, null);

		int LAYOUT_FLAG;
		// TYPE_APPLICATION_OVERLAY is the overlay window type from API 26 onward. Older versions
		// fall back to TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
		}

		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				LAYOUT_FLAG,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 100;

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWindowManager.addView(mFloatingView, params);

		// Dragging moves the overlay by rewriting params and calling updateViewLayout. A release
		// close to the press point counts as a tap instead.
		mFloatingView.findViewById(R.id.floatWindowLayout).setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialX = params.x;
						initialY = params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						return true;
					case MotionEvent.ACTION_UP:
						int Xdiff = (int) (event.getRawX() - initialTouchX);
						int Ydiff = (int) (event.getRawY() - initialTouchY);
						// A tap needs under 10 px of movement on both axes. A 4 px by 3 px release
						// counts as a tap and stops recording if the view is collapsed; a 30 px
						// drag only moves the window.
						if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
							if (isViewCollapsed()) {
								stopRecording();
							}
						}
						return true;
					case MotionEvent.ACTION_MOVE:
						//Calculate the X and Y coordinates of the view.
						params.x = initialX + (int) (event.getRawX() - initialTouchX);
						params.y = initialY + (int) (event.getRawY() - initialTouchY);
						//Update the layout with new X & Y coordinate
						mWindowManager.updateViewLayout(mFloatingView, params);
						return true;
				}
				return false;
			}
		});

		mFloatingView.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecording();
			}
		});

		// stopBtn acts as a toggle: it starts recording when idle and stops it while recording.
		// The timer loop also overwrites its text.
		startStopTv = mFloatingView.findViewById(R.id.stopBtn);
		startStopTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					stopRecording();
				} else {
					startRecording();
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Null intents and null actions are ignored. Unknown action strings fall through with no
		// effect.
		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				switch (action) {
					case "ACTION_START_FOREGROUND_SERVICE": {
						startForegroundService();
					}
					break;
					case "ACTION_STOP_FOREGROUND_SERVICE": {
						stopRecording();
					}
					break;
					case "ACTION_STOP": {
						stopRecording();
					}
					break;
					case "ACTION_START": {
						startRecording();
					}
					break;
				}
			}
		}
		// The return value of super decides whether the system restarts the service after it is
		// killed.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Rebuilds the notification for the recording state, with only Stop and Close actions. It
	 * reuses ID 193, so it replaces the notification posted by startForegroundService.
	 */
	private void recordingStarted() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationsHelper.buildGrabMusicNotificationChannel(getApplicationContext());
			NotificationsHelper.buildGrabMusicSecondaryNotificationChannel(getApplicationContext());
		}
		String channelId;
		// Uses the primary channel when overlay permission is missing and the secondary channel
		// otherwise. Both channels are created first on API 26 and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
			channelId = "CMN_GRAB_MUSIC_NOTIFICATION";
		} else {
			channelId = "CMN_GRAB_MUSIC_NOTIFICATION_SECONDARY";
		}
		// This intent has only a package and no component or action. It serves as the full-screen
		// intent target.
		Intent notificationIntent = new Intent();
		notificationIntent.setPackage(getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, immutableFlag());

		builder = new NotificationCompat.Builder(this, channelId);
		NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
		notificationStyle.setBigContentTitle(getString(R.string.started_grabbing));
		notificationStyle.bigText(getString(R.string.grab_music_description));
		builder.setStyle(notificationStyle);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.mipmap.ic_launcher);
		Bitmap largetIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_background);
		builder.setLargeIcon(largetIcon);

		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setFullScreenIntent(pendingIntent, true);

		// All the service PendingIntents use request code 0. They stay distinct because their
		// intent actions differ, and Intent.filterEquals compares actions.
		Intent stopIntent = new Intent(this, GrabMusicService.class);
		stopIntent.setAction("ACTION_STOP");
		PendingIntent pendingStopIntent = PendingIntent.getService(this, 0,
				stopIntent, immutableFlag());
		NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_stop_white,
				getString(R.string.stop), pendingStopIntent);
		builder.addAction(action);

		Intent closeIntent = new Intent(this, GrabMusicService.class);
		closeIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
		PendingIntent pendingCloseIntent = PendingIntent.getService(this, 0,
				closeIntent, immutableFlag());
		NotificationCompat.Action actionClose = new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel,
				getString(R.string.close), pendingCloseIntent);
		builder.addAction(actionClose);

		builder.setOnlyAlertOnce(true);
		builder.setAutoCancel(false);

		// ID 193 is shared with startForegroundService, so only one notification for this service
		// is shown at a time.
		startForeground(193, builder.build());
	}

	/**
	 * Puts the service in the foreground with Start, Stop and Close actions. Each action comes
	 * back through onStartCommand.
	 */
	private void startForegroundService() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationsHelper.buildGrabMusicNotificationChannel(getApplicationContext());
			NotificationsHelper.buildGrabMusicSecondaryNotificationChannel(getApplicationContext());
		}
		Intent notificationIntent = new Intent();
		notificationIntent.setPackage(getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, immutableFlag());

		String channelId;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
			channelId = "CMN_GRAB_MUSIC_NOTIFICATION";
		} else {
			channelId = "CMN_GRAB_MUSIC_NOTIFICATION_SECONDARY";
		}
		builder = new NotificationCompat.Builder(this, channelId);
		NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
		notificationStyle.setBigContentTitle(getString(R.string.grab_music));
		notificationStyle.bigText(getString(R.string.grab_music_description));
		builder.setStyle(notificationStyle);
		builder.setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.mipmap.ic_launcher);
		Bitmap largetIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_background);
		builder.setLargeIcon(largetIcon);

		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setFullScreenIntent(pendingIntent, true);

		Intent startIntent = new Intent(this, GrabMusicService.class);
		startIntent.setAction("ACTION_START");
		PendingIntent pendingStartIntent = PendingIntent.getService(this, 0,
				startIntent, immutableFlag());
		NotificationCompat.Action actionStart = new NotificationCompat.Action(android.R.drawable.ic_media_play,
				getString(R.string.start), pendingStartIntent);
		builder.addAction(actionStart);

		Intent stopIntent = new Intent(this, GrabMusicService.class);
		stopIntent.setAction("ACTION_STOP");
		PendingIntent pendingStopIntent = PendingIntent.getService(this, 0,
				stopIntent, immutableFlag());
		NotificationCompat.Action actionStop = new NotificationCompat.Action(android.R.drawable.ic_media_pause,
				getString(R.string.stop), pendingStopIntent);
		builder.addAction(actionStop);

		Intent closeIntent = new Intent(this, GrabMusicService.class);
		closeIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
		PendingIntent pendingCloseIntent = PendingIntent.getService(this, 0,
				closeIntent, immutableFlag());
		NotificationCompat.Action actionClose = new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel,
				getString(R.string.close), pendingCloseIntent);
		builder.addAction(actionClose);

		builder.setOnlyAlertOnce(true);
		builder.setAutoCancel(false);

		startForeground(193, builder.build());
	}

	/**
	 * FLAG_IMMUTABLE exists from API 23. Before that, 0 gives the default mutable PendingIntent.
	 */
	private static int immutableFlag() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
	}

	/**
	 * stopSelf runs in finally, so the service is still asked to stop even if stopForeground
	 * throws.
	 */
	private void stopForegroundService() {
		try {
			stopForeground(true);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			stopSelf();
		}
	}

	/**
	 * The permission check comes before the isRecording guard, so a denied permission always shows
	 * the message, even during a recording.
	 */
	private void startRecording() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
				!= PackageManager.PERMISSION_GRANTED) {
			Utilities.showMessage(this, R.string.permission_audio_recording);
			return;
		}
		if (isRecording) {
			return;
		}
		// The flag is set before the output file is created. It is reset if file creation or
		// recorder setup fails, so a later start can try again.
		isRecording = true;
		File recordedFile = StorageHelper.createNewUserSavedAudioFile(this, ".amr");
		if (recordedFile == null) {
			isRecording = false;
			Utilities.showMessage(this, R.string.error);
			return;
		}
		// stopRecording, the failure path and onDestroy all null the recorder, so the sources,
		// format, encoder, bit rate and sample rate are set only on a fresh instance.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setAudioEncodingBitRate(96000);
			mRecorder.setAudioSamplingRate(44100);
		}
		recordName = recordedFile.getAbsolutePath();
		// recordName keeps this path so stopRecording can pass the file to the editor.
		mRecorder.setOutputFile(recordName);
		try {
			audioRecordingTimeStart = Calendar.getInstance().getTimeInMillis();
			mRecorder.prepare();
			mRecorder.start();
			// Keeps the elapsed recording time shown on the floating button while recording
			Runnable updateTimerThread = new Runnable() {
				public void run() {

					final long currentTime = Calendar.getInstance().getTimeInMillis();
					timeInMilliseconds = currentTime - audioRecordingTimeStart;

					updatedTime = timeSwapBuff + timeInMilliseconds;

					// For example, updatedTime 125000 gives 125 s, so mins is 2 and secs is 5,
					// shown as "Stop 02:05".
					int secs = (int) (updatedTime / 1000);
					final int mins = secs / 60;
					secs = secs % 60;

					String secondaryTxt = String.format("%02d", mins) + ":"
							+ String.format("%02d", secs);
					if (startStopTv != null) {
						startStopTv.setText("Stop " + secondaryTxt);
					}

					// The runnable reposts itself with no delay while recording. It stops once
					// isRecording turns false.
					if (isRecording) {
						customHandler.postDelayed(this, 0);
					}
				}
			};
			customHandler.postDelayed(updateTimerThread, 0);
			// The recording notification is posted only after prepare and start succeed.
			recordingStarted();
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			// The failed recorder is released and nulled so the next start builds a fresh one.
			mRecorder.release();
			mRecorder = null;
			isRecording = false;
			Utilities.showMessage(this, R.string.error);
		}
	}

	/**
	 * Stops and releases the recorder, then converts the recording once and leaves the foreground.
	 * A stop when nothing is recording only runs stopForegroundService.
	 */
	private void stopRecording() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
				long currentTime = Calendar.getInstance().getTimeInMillis();
				mRecorder.release();
				mRecorder = null;
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
		try {
			// Conversion runs only if a recording was in progress. If one is already being
			// processed, the method returns here without reaching stopForegroundService.
			if (isRecording) {
				isRecording = false;
				if (recordName != null) {
					if (isProcessingRecording) {
						return;
					}
					isProcessingRecording = true;

					File savedAudio = StorageHelper.createNewUserSavedAudioFile(this, ".mp4");
					BriroRioVideoEditor editor = BriroRioVideoEditor.Companion.with(this);
					// The editor gets type 12, the raw recording as input and a new .mp4 file as
					// output. It reports back through onSuccess or onFailure on this service.
					editor.setType(12);
					editor.setAudioFile(new File(recordName));
					editor.setOutputPath(savedAudio.getPath());
					editor.setCallback(this);
					editor.main();
				}
			}
		} catch (Exception e) {
			// If the conversion setup throws, the guard is cleared so a later stop can try again.
			isProcessingRecording = false;
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		stopForegroundService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Releases any recorder left running. The overlay is removed only if renderView added it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		if (mFloatingView != null) {
			mWindowManager.removeView(mFloatingView);
		}
	}

	@Override
	public void onProgress(final String progress) {
	}

	@Override
	public void onSuccess(File result, String type, Integer speed, File[] others) {
		// Records the converted file's path in the database, tells the user, and leaves the
		// foreground.
		DbHelper.getInstance().saveUserSavedAudio(result.getAbsolutePath());
		Utilities.showMessage(this, R.string.music_saved);
		stopForegroundService();
	}

	@Override
	public void onFailure(Exception error) {
		// Conversion errors only show a generic message before the service stops.
		Utilities.showMessage(this, R.string.error);
		stopForegroundService();
	}

	@Override
	public void onFinish() {

	}
}
