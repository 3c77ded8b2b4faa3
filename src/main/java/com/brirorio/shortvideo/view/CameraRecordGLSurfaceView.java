/*
 * Turns the camera preview into filtered, encoded video. onSurfaceCreated builds the frame
 * recorder and a surface texture, and resumePreview points the camera at that texture. Each new
 * camera frame requests a render, which feeds the texture through the recorder and draws the
 * result into mDrawViewport. Start, pause, resume and the filter setters queue their work to the
 * GL thread, where the recorder is created and freed. A separate microphone thread feeds audio
 * while mShouldRecord is true; endRecording and onRelease clear that flag and join the thread
 * before they end or free the recorder.
 */
package com.brirorio.shortvideo.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.GLES20;
import android.os.Process;
import android.util.AttributeSet;

import com.brirorio.shortvideo.camera.CameraInstance;
import com.brirorio.shortvideo.common.Common;
import com.brirorio.shortvideo.nativePort.BriroRioFrameRecorder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera view of the normal recorder: the camera preview streams into a texture, goes
 * through the filters and effects of the frame recorder and is drawn into the view; while
 * recording, the recorder encodes those frames, with the microphone when audio is recorded, into
 * the file. The recorder exists from GL surface creation to release; calls made without one are
 * answered as failures (start, pause, resume) or dropped.
 */
public class CameraRecordGLSurfaceView extends CameraGLSurfaceView implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Microphone sample rate in Hz, used both for the minimum buffer size and for the AudioRecord
     * itself.
     */
    private static final int SAMPLE_RATE = 44100;

    /**
     * Created in onSurfaceCreated and nulled in onRelease, both on the GL thread; the microphone
     * thread copies it to a local before each use.
     */
    protected BriroRioFrameRecorder mFrameRecorder;
    /**
     * Surface texture the camera preview is sent to, backed by mTextureID.
     */
    protected SurfaceTexture mSurfaceTexture;
    protected int mTextureID;
    /**
     * Filled by getTransformMatrix on every drawn frame and handed to the recorder with the
     * texture.
     */
    protected float[] mTransformMatrix = new float[16];

    /**
     * Guards mShouldRecord, which the calling thread, the GL thread and the microphone thread all
     * read or write.
     */
    private final Object mRecordStateLock = new Object();
    /**
     * Set on the GL thread by startRecording; the microphone loop exits at the first check that
     * finds it false.
     */
    private boolean mShouldRecord = false;
    /**
     * Thread running AudioRecordRunnable; joinAudioRecording waits for it and clears it.
     */
    private Thread mAudioThread;

    public interface StartRecordingCallback {
        void startRecordingOver(boolean success);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    public interface PauseResumeRecordingCallback {
        void pause(boolean pauseOK);

        void resume(boolean resumeOK);
    }

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs on the GL thread because the recorder's filters live in its GL context; the call is
     * dropped when there is no recorder.
     */
    public void setFilterWithConfig(final String config, final String id) {
        queueEvent(() -> {
            if (mFrameRecorder != null) {
                mFrameRecorder.setFilterWithConfig(config, id);
            }
        });
    }

    /**
     * Queued and dropped the same way as setFilterWithConfig.
     */
    public void setEffectWithConfig(final String config, final String id) {
        queueEvent(() -> {
            if (mFrameRecorder != null) {
                mFrameRecorder.setEffectWithConfig(config, id);
            }
        });
    }

    public void setFilterIntensity(final float intensity, final String id) {
        queueEvent(() -> {
            if (mFrameRecorder != null) {
                mFrameRecorder.setFilterIntensity(intensity, id);
            }
        });
    }

    /**
     * Same queueing as the other setters; it applies the recorder's beautify filter.
     */
    public void setBeutify() {
        queueEvent(() -> {
            if (mFrameRecorder != null) {
                mFrameRecorder.setBeautifyFilter();
            }
        });
    }

    public void removeBeutify() {
        queueEvent(() -> {
            if (mFrameRecorder != null) {
                mFrameRecorder.setGlobalFilter("");
            }
        });
    }

    /** Recording tempo; zero is ignored. */
    public void setSpeed(final float speed) {
        queueEvent(() -> {
            if (speed != 0 && mFrameRecorder != null) {
                mFrameRecorder.setSpeed(speed);
            }
        });
    }

    /**
     * Read under the lock because the GL and microphone threads write the flag; it turns false as
     * soon as endRecording is called, before the file is finished.
     */
    public boolean isRecording() {
        synchronized (mRecordStateLock) {
            return mShouldRecord;
        }
    }

    /**
     * Locks on the view itself, not on mRecordStateLock, and answers false when there is no
     * recorder.
     */
    public synchronized boolean isRecordingPaused() {
        return mFrameRecorder != null && mFrameRecorder.isRecordingPaused();
    }

    /**
     * Starts encoding into the file at 30 fps and the given tempo. The callback gets false when
     * there is no recorder, the recorder does not start or the microphone can't be opened;
     * otherwise true (with audio, once the microphone thread runs).
     */
    public void startRecording(final String filename, final StartRecordingCallback callback,
                               final boolean recordAudio, final float speed) {
        queueEvent(() -> {
            // Short-circuits, so with no recorder startRecording is never called; either failure
            // answers the callback once and stops here.
            if (mFrameRecorder == null || !mFrameRecorder.startRecording(30, filename, speed)) {
                if (callback != null) {
                    callback.startRecordingOver(false);
                }
                return;
            }
            // The flag is set before the microphone thread starts, so the thread's loop does not
            // exit at once.
            synchronized (mRecordStateLock) {
                mShouldRecord = true;
                if (recordAudio) {
                    // The constructor opens the microphone and, if that fails, has already
                    // answered the callback with false.
                    AudioRecordRunnable runnable = new AudioRecordRunnable(callback);
                    if (runnable.audioRecord != null) {
                        mAudioThread = new Thread(runnable);
                        mAudioThread.start();
                    } else {
                        // The recording that just started is ended again, with false where
                        // endRecording passes true; the callback got its false from the
                        // constructor.
                        mShouldRecord = false;
                        mFrameRecorder.endRecording(false);
                    }
                } else if (callback != null) {
                    // Without audio, success is reported at once on the GL thread.
                    callback.startRecordingOver(true);
                }
            }
        });
    }

    public void pauseRecording(final PauseResumeRecordingCallback callback) {
        queueEvent(() -> {
            if (mFrameRecorder == null) {
                if (callback != null) {
                    callback.pause(false);
                }
                return;
            }
            // The callback's true only means a recorder existed; this call does not check whether
            // a recording was running.
            mFrameRecorder.pauseRecording();
            if (callback != null) {
                callback.pause(true);
            }
        });
    }

    public void resumeRecording(final PauseResumeRecordingCallback callback) {
        queueEvent(() -> {
            if (mFrameRecorder == null) {
                if (callback != null) {
                    callback.resume(false);
                }
                return;
            }
            // As with pause, true only means a recorder existed when the task ran.
            mFrameRecorder.resumeRecording();
            if (callback != null) {
                callback.resume(true);
            }
        });
    }

    /**
     * Stops the microphone thread, then ends and saves the recording on the GL thread and calls
     * back there. Without a recorder nothing is recording and the callback is not called.
     */
    public void endRecording(final EndRecordingCallback callback) {
        synchronized (mRecordStateLock) {
            // Cleared on the caller's thread first, so the microphone loop stops after its current
            // read.
            mShouldRecord = false;
        }
        if (mFrameRecorder == null) {
            // This return also skips joining any microphone thread.
            return;
        }
        // Blocks the caller until the microphone loop finishes its current read and sees the flag.
        joinAudioRecording();
        // A startRecording queued earlier runs before this task and can set the flag and start a
        // new thread after the join above, so the clear and join are repeated here on the GL
        // thread.
        queueEvent(() -> {
            synchronized (mRecordStateLock) {
                mShouldRecord = false;
            }
            joinAudioRecording();
            if (mFrameRecorder != null) {
                mFrameRecorder.endRecording(true);
            }
            if (callback != null) {
                callback.endRecordingOK();
            }
        });
    }

    /**
     * If the join is interrupted, the error is logged and mAudioThread stays set, so the next call
     * waits on it again.
     */
    private void joinAudioRecording() {
        if (mAudioThread != null) {
            try {
                mAudioThread.join();
                mAudioThread = null;
            } catch (InterruptedException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The recorder is rebuilt each time the GL surface is created and is sized from
        // mRecordWidth and mRecordHeight as they stand at that moment.
        mFrameRecorder = new BriroRioFrameRecorder();
        mFrameRecorder.init(mRecordWidth, mRecordHeight, mRecordWidth, mRecordHeight);
        mFrameRecorder.setSrcFlipScale(1.0f, -1.0f);
        mFrameRecorder.setRenderFlipScale(1.0f, -1.0f);
        // A quarter turn (π/2 radians) of the source, matching focusAtPoint's swap of the view's x
        // and y.
        mFrameRecorder.setSrcRotation((float) (Math.PI / 2.0));

        mTextureID = Common.genSurfaceTextureID();
        mSurfaceTexture = new SurfaceTexture(mTextureID);
        mSurfaceTexture.setOnFrameAvailableListener(this);

        // Called last so that the create callback already sees the recorder and the texture.
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // super updates the viewport first; after that the preview starts here if it is not
        // running, because onResume only opens the camera.
        super.onSurfaceChanged(gl, width, height);
        if (!cameraInstance().isPreviewing()) {
            resumePreview();
        }
    }

    @Override
    public void resumePreview() {
        // Before the surface exists there is no texture to preview into, so nothing happens.
        if (mFrameRecorder == null) {
            return;
        }
        openCamera();
        if (!cameraInstance().isPreviewing()) {
            // startPreview and the source resize happen only when the preview is not running, so
            // they happen once per preview start.
            cameraInstance().startPreview(mSurfaceTexture);
            // The preview is turned a quarter in onDrawFrame, so its sides swap.
            mFrameRecorder.srcResizeWithoutScaling(cameraInstance().previewHeight(), cameraInstance().previewWidth());
        }
        // Draws at once rather than waiting for the first camera frame.
        requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Frames that come before the preview starts, or after release, are skipped.
        if (mSurfaceTexture == null || !cameraInstance().isPreviewing()) {
            return;
        }
        // Latches the newest camera frame into mTextureID; this must run on the GL thread that
        // owns the texture.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTransformMatrix);
        mFrameRecorder.update(mTextureID, mTransformMatrix);
        // update hands over the frame and its transform, then runProc runs the filters and effects
        // on it.
        mFrameRecorder.runProc();

        // Binds the default framebuffer so that the clear and the render go to the view's surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Draws into the rectangle calcViewport derived from the recording ratio and the view
        // size.
        mFrameRecorder.render(mDrawViewport.x, mDrawViewport.y, mDrawViewport.width, mDrawViewport.height);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // SurfaceTexture may call this on any thread; requestRender is allowed from any thread,
        // and in RENDERMODE_WHEN_DIRTY each camera frame causes one draw.
        requestRender();
    }

    @Override
    protected void onSwitchCamera() {
        super.onSwitchCamera();
        if (mFrameRecorder != null) {
            // Restores the same rotation and render flip that onSurfaceCreated set, before
            // switchCamera opens the other camera.
            mFrameRecorder.setSrcRotation((float) (Math.PI / 2.0));
            mFrameRecorder.setRenderFlipScale(1.0f, -1.0f);
        }
    }

    @Override
    protected void onRelease() {
        // The microphone thread is stopped and joined before the recorder is freed, so it cannot
        // feed audio into a released recorder.
        synchronized (mRecordStateLock) {
            mShouldRecord = false;
        }
        joinAudioRecording();
        super.onRelease();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        // An ID of 0 means no texture was made.
        if (mTextureID != 0) {
            Common.deleteTextureID(mTextureID);
            mTextureID = 0;
        }
        if (mFrameRecorder != null) {
            mFrameRecorder.release();
            mFrameRecorder = null;
        }
    }

    /**
     * Reads the microphone (44.1 kHz mono 16-bit) into the recorder until recording stops,
     * skipping samples while paused. The start callback is answered false from the constructor
     * when the microphone can't be opened, else true once the thread runs.
     */
    private class AudioRecordRunnable implements Runnable {
        /**
         * Set to null once it has been answered, so each recording start gets at most one answer.
         */
        private StartRecordingCallback callback;
        private AudioRecord audioRecord;
        /**
         * The value from getMinBufferSize, used as the count of shorts both when the buffer is
         * allocated and on each read.
         */
        private final int bufferSize;

        AudioRecordRunnable(StartRecordingCallback callback) {
            this.callback = callback;
            bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            try {
                // A negative error value from getMinBufferSize makes this constructor throw
                // IllegalArgumentException, which the RuntimeException catch handles.
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    // An AudioRecord that failed to initialize is released here and treated like a
                    // failed construction.
                    audioRecord.release();
                    audioRecord = null;
                }
            } catch (RuntimeException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                audioRecord = null;
            }
            if (audioRecord == null && this.callback != null) {
                this.callback.startRecordingOver(false);
                this.callback = null;
            }
        }

        @Override
        public void run() {
            // Raises the thread's priority so reads keep pace with the microphone.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            ShortBuffer buffer = ShortBuffer.allocate(bufferSize);
            // Capture begins before success is reported, so the caller hears true only once
            // samples are flowing.
            audioRecord.startRecording();
            if (callback != null) {
                callback.startRecordingOver(true);
                callback = null;
            }
            // The flag is checked once per buffer, and read blocks until data arrives, so stopping
            // takes up to one buffer of delay.
            while (true) {
                synchronized (mRecordStateLock) {
                    if (!mShouldRecord) {
                        break;
                    }
                }
                buffer.clear();
                // Reads into the buffer's backing heap array; a zero or negative count (an error
                // code) is not passed on.
                int read = audioRecord.read(buffer.array(), 0, bufferSize);
                // A local copy, so the null check and the call use the same recorder even if
                // onRelease nulls the field in between.
                BriroRioFrameRecorder recorder = mFrameRecorder;
                // While paused, the samples are read and dropped so the microphone keeps draining.
                if (read > 0 && recorder != null && !recorder.isRecordingPaused()) {
                    recorder.recordAudioFrame(buffer, read);
                }
            }
            // Reached only after the flag clears; the microphone is stopped and freed on this
            // thread.
            audioRecord.stop();
            audioRecord.release();
        }
    }
}
