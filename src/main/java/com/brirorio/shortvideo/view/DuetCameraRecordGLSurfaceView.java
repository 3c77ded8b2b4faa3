/*
 * Records a duet clip, where a recorder held by the parent view takes the view's frames while the
 * audio comes from the file at getVideoPath, read on a thread of its own. Start, pause, resume,
 * speed and end are posted to the GL thread with queueEvent, and each outcome is reported through
 * one of the three callback interfaces. The flag mShouldRecord, guarded by mRecordStateLock, keeps
 * the audio loop running. Ending or releasing the view clears the flag and then joins the audio
 * thread.
 */
package com.brirorio.shortvideo.view;

import android.content.Context;
import android.os.Process;
import android.util.AttributeSet;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.nativePort.BriroRioFrameRecorder;

public class DuetCameraRecordGLSurfaceView extends CameraGLSurfaceViewWithTextureVideo {
    /**
     * Guards mShouldRecord, which caller threads, the GL thread and the audio thread all read or
     * write.
     */
    private final Object mRecordStateLock = new Object();
    /**
     * Set true only after the recorder starts, and cleared again on end, on release, or when audio
     * setup fails.
     */
    private boolean mShouldRecord = false;
    /**
     * Assigned only when audio setup succeeded, and set back to null only after a join completes.
     */
    private Thread mAudioThread;
    private AudioRecordRunnable mAudioRecordRunnable;

    public DuetCameraRecordGLSurfaceView(final Context context) {
        this(context, null);
    }

    public DuetCameraRecordGLSurfaceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Reads under the lock so that a value written on the GL thread is visible to the calling
     * thread.
     */
    public boolean isRecording() {
        synchronized (mRecordStateLock) {
            return mShouldRecord;
        }
    }

    /**
     * Synchronizes on the view itself rather than mRecordStateLock, and reports false while there
     * is no recorder.
     */
    public synchronized boolean isRecordingPaused() {
        return mFrameRecorder != null ? mFrameRecorder.isRecordingPaused() : false;
    }

    public synchronized void setSpeed(final float speed) {
        queueEvent(
                new Runnable() {

                    @Override
                    public void run() {
                        // A speed of zero is ignored; the recorder is copied to a local so the
                        // null check and the call use the same object.
                        if (speed != 0) {
                            BriroRioFrameRecorder recorder = mFrameRecorder;
                            if (recorder != null)
                                recorder.setSpeed(speed);

                        }
                    }
                }
        );
    }

    /**
     * Runs later on the GL thread, so the callback arrives there; it gets false without touching
     * the player when no recorder exists.
     */
    public void pauseRecording(final PauseResumeRecordingCallback pauseResumeRecordingCallback) {
        queueEvent(
                new Runnable() {

                    @Override
                    public void run() {
                        if (mFrameRecorder == null) {
                            if (pauseResumeRecordingCallback != null) {
                                pauseResumeRecordingCallback.pause(false);
                            }
                            return;
                        }
                        mFrameRecorder.pauseRecording();
                        if(getPlayer() != null)
                            getPlayer().pause();
                        if (pauseResumeRecordingCallback != null) {
                            pauseResumeRecordingCallback.pause(true);
                        }
                    }
                }
        );
    }

    /**
     * Mirrors pauseRecording: the recorder resumes first, then the player restarts.
     */
    public void resumeRecording(final PauseResumeRecordingCallback pauseResumeRecordingCallback) {
        queueEvent(
                new Runnable() {

                    @Override
                    public void run() {
                        if (mFrameRecorder == null) {
                            if (pauseResumeRecordingCallback != null) {
                                pauseResumeRecordingCallback.resume(false);
                            }
                            return;
                        }
                        mFrameRecorder.resumeRecording();
                        if(getPlayer() != null)
                            getPlayer().start();
                        if (pauseResumeRecordingCallback != null) {
                            pauseResumeRecordingCallback.resume(true);
                        }
                    }
                }
        );
    }

    /**
     * Starts the recorder, then the player, then the audio thread if recordAudio is set; any
     * failure reports false through the callback.
     */
    public void startRecording(final String filename, final StartRecordingCallback recordingCallback, final boolean recordAudio, final float speed) {
        queueEvent(
                new Runnable() {

                    @Override
                    public void run() {
                        if (mFrameRecorder == null) {
                            if (recordingCallback != null) {
                                recordingCallback.startRecordingOver(false);
                            }
                            return;
                        }
                        // Passes a fixed 30 along with the file name and speed; a false result
                        // stops the start before the player runs.
                        boolean startRecordingOK = mFrameRecorder.startRecording(30, filename, speed);
                        if (!startRecordingOK) {
                            if (recordingCallback != null) {
                                recordingCallback.startRecordingOver(false);
                            }
                            return;
                        }

                        if(getPlayer() != null)
                            getPlayer().start();

                        // The flag must be true before the audio thread starts, otherwise its loop
                        // would see false and exit at once.
                        synchronized (mRecordStateLock) {
                            mShouldRecord = true;

                            // With audio, the callback fires from AudioRecordRunnable: false from
                            // its constructor or true when run begins. Without audio, it fires
                            // here.
                            if (recordAudio) {
                                mAudioRecordRunnable = new AudioRecordRunnable(
                                        recordingCallback);
                                if (mAudioRecordRunnable.initialized) {
                                    mAudioThread = new Thread(mAudioRecordRunnable);
                                    mAudioThread.start();
                                } else {
                                    // A failed audio setup undoes the flag so that isRecording
                                    // stays false.
                                    mShouldRecord = false;
                                }
                            } else if (recordingCallback != null) {
                                recordingCallback.startRecordingOver(true);
                            }

                        }
                        // The player and recorder are stopped outside the lock, as getPlayer
                        // takes the view's own lock.
                        if (recordAudio && !mAudioRecordRunnable.initialized) {
                            if(getPlayer() != null)
                                getPlayer().pause();
                            // Passing false ends the just-started recording without saving it.
                            mFrameRecorder.endRecording(false);
                        }
                    }
                }
        );
    }

    public void endRecording(final EndRecordingCallback callback) {
        endRecording(callback, true);
    }

    /**
     * The flag is cleared and the audio thread joined twice, on the caller and again on the GL
     * thread, because a start queued earlier may set the flag and start a new audio thread after
     * the first join. Without a recorder it returns and the callback is never called.
     */
    public void endRecording(final EndRecordingCallback callback, final boolean shouldSave) {
        synchronized (mRecordStateLock) {
            mShouldRecord = false;
        }
        if (mFrameRecorder == null) {
            return;
        }
        joinAudioRecording();
        queueEvent(
                new Runnable() {

                    @Override
                    public void run() {

                        synchronized (mRecordStateLock) {
                            mShouldRecord = false;
                        }
                        joinAudioRecording();

                        // Stops the player before ending the recorder; endRecordingOK is called
                        // even when the recorder has become null.
                        if(getPlayer() != null)
                            getPlayer().stop();

                        BriroRioFrameRecorder recorder = mFrameRecorder;
                        if (recorder != null) {
                            recorder.endRecording(shouldSave);
                        }
                        if (callback != null) {
                            callback.endRecordingOK();
                        }
                    }
                }
        );
    }

    @Override
    protected void onRelease() {
        // Stops the audio loop so that it has exited before super.onRelease runs.
        synchronized (mRecordStateLock) {
            mShouldRecord = false;
        }
        joinAudioRecording();
        super.onRelease();
    }

    /**
     * Blocks until the audio loop notices the cleared flag; if join throws, the exception is
     * logged and mAudioThread keeps its value.
     */
    public void joinAudioRecording() {
        if (mAudioThread != null) {
            try {
                mAudioThread.join();
                mAudioThread = null;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * The constructor prepares file audio on the recorder, and run then feeds it until the flag
     * drops; initialized tells the caller whether to start a thread.
     */
    class AudioRecordRunnable implements Runnable {
        StartRecordingCallback recordingCallback;
        boolean initialized = false;

        private AudioRecordRunnable(StartRecordingCallback recordingCallback) {
            this.recordingCallback = recordingCallback;
            try {
                initialized = mFrameRecorder.initializeAudioFromFile(getVideoPath());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // On failure the callback gets false and is dropped, so each start reports one outcome
            // only.
            if (!initialized) {
                if (this.recordingCallback != null) {
                    this.recordingCallback.startRecordingOver(false);
                    this.recordingCallback = null;
                }
            }

        }

        @Override
        public void run() {
            // Raises the audio thread's priority so the audio feed keeps pace with the recording.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            if (this.recordingCallback != null) {
                this.recordingCallback.startRecordingOver(true);
                this.recordingCallback = null;
            }
            // Feed audio from the duet video's file until recording is stopped
            while (true) {
                synchronized (mRecordStateLock) {
                    if (!mShouldRecord) {
                        break;
                    }
                }
                // This second check is unsynchronized; the loop still ends at the next locked
                // check after the flag clears. Each pass makes one recordAudioFromFile call.
                if (mShouldRecord) {
                    BriroRioFrameRecorder recorder = mFrameRecorder;
                    if (recorder != null) {
                        recorder.recordAudioFromFile();
                    }
                }
            }
        }
    }

    /**
     * Called on the GL thread, or on the audio thread when audio starts successfully.
     */
    public interface StartRecordingCallback {
        void startRecordingOver(boolean recorderStarted);
    }

    public interface PauseResumeRecordingCallback {
        void pause(boolean pauseOK);

        /**
         * The argument is named pauseOK but carries whether the resume succeeded.
         */
        void resume(boolean pauseOK);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }
}
