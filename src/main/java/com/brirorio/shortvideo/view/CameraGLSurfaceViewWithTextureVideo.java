/*
 * Draws a live camera preview and a video, played by a MediaPlayer, from two GL external textures,
 * and composes them through a native frame recorder on the GL thread. onSurfaceCreated builds the
 * recorder and both SurfaceTextures, then queues _useUri, which attaches the player to the video
 * texture; setVideoUri must have stored the Uri before that. A new frame on either texture calls
 * requestRender, and onDrawFrame latches the video frame and renders it with blending, then
 * latches the camera frame, runs the filters, renders and processes it. The filter and effect
 * setters queue their work onto the GL thread, and onRelease frees the player, both textures and
 * the recorder.
 */
package com.brirorio.shortvideo.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.AttributeSet;
import android.view.Surface;

import com.brirorio.shortvideo.camera.CameraInstance;
import com.brirorio.shortvideo.common.Common;
import com.brirorio.shortvideo.nativePort.BriroRioFrameRecorder;
import com.brirorio.shortvideo.nativePort.BriroRioFrameRenderer;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class is inherited from {@link CameraGLSurfaceViewWithVideo}
 * It renders the camera preview together with a video played into a second surface texture, frame by frame
 */
public class CameraGLSurfaceViewWithTextureVideo
        extends CameraGLSurfaceViewWithVideo
        implements SurfaceTexture.OnFrameAvailableListener
{
    public String getVideoPath()
    {
        return mVideoPath;
    }

    /**
     * Synchronized on the view, the same monitor held by setVideoUri and the filter and effect
     * setters.
     */
    public synchronized MediaPlayer getPlayer()
    {
        MediaPlayer player = mPlayer;
        return mPlayer;
    }

    public BriroRioFrameRecorder getRecorder()
    {
        return mFrameRecorder;
    }


    /**
     * Queued onto the GL thread; if the recorder is still null when the event runs, the setting is
     * dropped and not kept for later.
     */
    public synchronized void setFilterWithConfig(final String config, final String name)
    {
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (mFrameRecorder != null)
                {
                    mFrameRecorder.setFilterWithConfig(config, name);
                }
            }
        });
    }

    public synchronized void setEffectWithConfig(final String config, final String name)
    {
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (mFrameRecorder != null)
                {
                    mFrameRecorder.setEffectWithConfig(config, name);
                }
            }
        });
    }

    /**
     * Same pattern as the setters above; filterTag selects which filter gets the new intensity.
     */
    public void setFilterIntensity(final float intensity, final String filterTag)
    {
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                if (mFrameRecorder != null)
                {
                    mFrameRecorder.setFilterIntensity(intensity, filterTag);
                }
            }
        });
    }

    /**
     * Applies the recorder's beautify filter on the GL thread, guarded by the same null check.
     */
    public void setBeutify(){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if(mFrameRecorder != null){
                    mFrameRecorder.setBeautifyFilter();
                }
            }
        });
    }
    /**
     * Undoes setBeutify through setGlobalFilter on the GL thread.
     */
    public void removeBeutify(){
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if( mFrameRecorder != null){
                    mFrameRecorder.setGlobalFilter("");
                }
            }
        });
    }

    /**
     * With no recorder yet, or a null callback, the callback is only stored (a null clears it).
     * Once the recorder exists the GL context is already up, so createOver is queued at once.
     */
    @Override
    public void setOnCreateCallback(final OnCreateCallback callback)
    {
        if (mFrameRecorder == null || callback == null)
        {
            mOnCreateCallback = callback;
            return;
        }
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                callback.createOver();
            }
        });
    }

    public CameraGLSurfaceViewWithTextureVideo(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Source and destination both use mRecordWidth by mRecordHeight, and both flip scales
        // invert the Y axis.
        mFrameRecorder = new BriroRioFrameRecorder();
        mFrameRecorder.init(mRecordWidth, mRecordHeight, mRecordWidth, mRecordHeight);
        mFrameRecorder.setSrcFlipScale(1.0f, -1.0f);
        mFrameRecorder.setRenderFlipScale(1.0f, -1.0f);

        // The camera texture is rebuilt on every surface creation, because a new GL context needs
        // new texture names.
        mTextureID = Common.genSurfaceTextureID();
        mSurfaceTexture = new SurfaceTexture(mTextureID);
        mSurfaceTexture.setOnFrameAvailableListener(this);

        // The video texture is built only when absent; onRelease nulls and zeroes both fields, so
        // it is rebuilt after a release.
        if ((mSurfaceTextureForVideo == null) || (mVideoTextureID == 0)) {
            mVideoTextureID = Common.genSurfaceTextureID();
            mSurfaceTextureForVideo = new SurfaceTexture(mVideoTextureID);
            mSurfaceTextureForVideo.setOnFrameAvailableListener(this);
        }
        // Queued so _useUri runs after this callback, once the video SurfaceTexture exists;
        // setVideoUri must be called before the surface is created.
        queueEvent(() -> _useUri());

        super.onSurfaceCreated(gl, config);
    }

    /**
     * Non-null only between onSurfaceCreated and onRelease, which is why every user checks it.
     */
    protected BriroRioFrameRecorder mFrameRecorder;
    protected SurfaceTexture mSurfaceTexture;
    protected int mTextureID;

    private SurfaceTexture mSurfaceTextureForVideo;
    /**
     * Zero means no video texture is allocated.
     */
    private int mVideoTextureID;
    private Uri mVideoUri;
    private MediaPlayer mPlayer;
    VideoPlayerGLSurfaceView.PlayCompletionCallback mPlayCompletionCallback;
    protected String mVideoPath;
    /**
     * Scratch array reused by both texture passes in each draw; SurfaceTexture fills it with a 4x4
     * transform.
     */
    protected float[] mTransformMatrix = new float[16];
    protected Matrix matrixVideo = new Matrix();

    /**
     * Only stores the source and callbacks; nothing plays until _useUri runs.
     */
    synchronized public void setVideoUri(String videoPath,
                                         VideoPlayerGLSurfaceView.PlayPreparedCallback callbackPrepared,
                                         VideoPlayerGLSurfaceView.PlayCompletionCallback callbackCompletion) {
        mVideoUri = android.net.Uri.fromFile(new File(videoPath));
        mVideoPath = videoPath;
        mPreparedCallback = callbackPrepared;
        mPlayCompletionCallback = callbackCompletion;
    }

    private VideoPlayerGLSurfaceView.PlayPreparedCallback mPreparedCallback;

    /**
     * Placeholder size until onPrepared or setPictureSize overwrites it.
     */
    private int mVideoWidth = 1000;
    private int mVideoHeight = 1000;

    private VideoPlayerGLSurfaceView.PlayerInitializeCallback mPlayerInitCallback;

    public void setmPlayerInitCallback(VideoPlayerGLSurfaceView.PlayerInitializeCallback _callback) {
        mPlayerInitCallback = _callback;
    }

    /**
     * An existing player is stopped and reset back to idle, because setDataSource is only legal in
     * that state; otherwise a new player is created.
     */
    public void _useUri() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.reset();
        } else {
            mPlayer = new MediaPlayer();
        }

        try {
            mPlayer.setDataSource(getContext(), mVideoUri);
            Surface surface = new Surface(mSurfaceTextureForVideo);
            mPlayer.setSurface(surface);
            // The Surface wrapper is released once handed to the player.
            surface.release();
        } catch (Exception e) {
            // On failure the callback is posted to the UI thread with what=1 and extra=-1010,
            // Android's unknown and unsupported media error codes. If playFailed returns false,
            // playComplete is also called. The early return skips the listeners and prepare.
            e.printStackTrace();
            if (mPlayCompletionCallback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayCompletionCallback != null) {
                            if (!mPlayCompletionCallback.playFailed(mPlayer, 1, -1010)) {
                                mPlayCompletionCallback.playComplete(mPlayer);
                            }
                        }
                    }
                });
            }
            return;
        }


        // Runs before the listeners are set, so the callback can configure the player first.
        if (mPlayerInitCallback != null)
            mPlayerInitCallback.initPlayer(mPlayer);

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mPlayCompletionCallback != null)
                    mPlayCompletionCallback.playComplete(mPlayer);
            }
        });
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Records the real size, for example 1920 by 1080. A prepared callback decides
                // when to start; without one, playback starts at once.
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                if (mPreparedCallback != null)
                    mPreparedCallback.playPrepared(mPlayer);
                else
                    mp.start();
                String info = String.format("Video resolution 1: %d x %d", mVideoWidth, mVideoHeight);
            }
        });
        // Returning false makes MediaPlayer go on to call the completion listener.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mPlayCompletionCallback != null)
                    return mPlayCompletionCallback.playFailed(mp, what, extra);
                return false;
            }
        });

        try {
            // prepareAsync throws if the player is in the wrong state; that failure is reported
            // the same way as a setDataSource failure.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            String info = String.format("Error handled: %s, play failure handler would be called!", e.toString());
            if (mPlayCompletionCallback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayCompletionCallback != null) {
                            if (!mPlayCompletionCallback.playFailed(mPlayer, 1, -1010)) {
                                mPlayCompletionCallback.playComplete(mPlayer);
                            }
                        }
                    }
                });
            }
        }

    }

    @Override
    protected void onRelease()
    {
        // The player is detached and released before mSurfaceTextureForVideo. Nulling or zeroing
        // each field lets onSurfaceCreated rebuild everything.
        super.onRelease();
        if (mPlayer != null) {
            mPlayer.setSurface(null);
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mSurfaceTexture != null)
        {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mTextureID != 0)
        {
            Common.deleteTextureID(mTextureID);
            mTextureID = 0;
        }
        if (mSurfaceTextureForVideo != null)
        {
            mSurfaceTextureForVideo.release();
            mSurfaceTextureForVideo = null;
        }
        if (mVideoTextureID != 0)
        {
            Common.deleteTextureID(mVideoTextureID);
            mVideoTextureID = 0;
        }
        if (mFrameRecorder != null)
        {
            mFrameRecorder.release();
            mFrameRecorder = null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        super.onSurfaceChanged(gl, width, height);

        String info = "Changed " + width + " " + height;
        // Restarts the preview after a resize if the camera stopped.
        if (!cameraInstance().isPreviewing())
        {
            resumePreview();
        }
    }

    @Override
    public void resumePreview()
    {
        // A no-op before onSurfaceCreated has built the recorder.
        if (mFrameRecorder == null)
        {
            return;
        }
        if (!cameraInstance().isCameraOpened()) {
            // 0 = back camera, 1 = front camera
            int cameraId = 0;
            if (!mIsCameraBackForward) {
                cameraId = 1;

            }
            // Opens camera 0 or 1 according to mIsCameraBackForward; the ready callback does
            // nothing.
            cameraInstance().tryOpenCamera(new CameraInstance.CameraOpenCallback() {
                @Override
                public void cameraReady() {
                }
            }, cameraId);
        }
        if (!cameraInstance().isPreviewing()) {
            cameraInstance().startPreview(mSurfaceTexture);
            // Height and width are swapped, so a 1280x720 preview gives the recorder a 720x1280
            // source, matching the 90 degree source rotation used in onDrawFrame.
            mFrameRecorder.srcResizeWithoutScaling(cameraInstance().previewHeight(), cameraInstance().previewWidth());
        }
        requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // Nothing is drawn until the camera is previewing; updateTexImage needs the GL thread,
        // which onDrawFrame runs on.
        if (mSurfaceTexture != null && cameraInstance().isPreviewing()) {
            if (mSurfaceTextureForVideo != null) {
                mSurfaceTextureForVideo.updateTexImage();
                mSurfaceTextureForVideo.getTransformMatrix(mTransformMatrix);

                matrixVideo.setValues(mTransformMatrix);
                matrixVideo = getTransformedMatrix(matrixVideo);
                matrixVideo.getValues(mTransformMatrix);
                // The video pass uses no source rotation.
                mFrameRecorder.setSrcRotation(0.0f);

                mFrameRecorder.updateForDuetVideo(mVideoTextureID, mTransformMatrix);
                // Draws the video pass to the default framebuffer with blending on, then turns
                // blending off.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);
                GLES20.glEnable(GL10.GL_BLEND);
                mFrameRecorder.render(mDrawViewport.x, mDrawViewport.y, mDrawViewport.width, mDrawViewport.height);
                GLES20.glDisable(GL10.GL_BLEND);
            }

            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTransformMatrix);

            matrixVideo.setValues(mTransformMatrix);
            matrixVideo = getTransformedMatrix(matrixVideo);
            matrixVideo.getValues(mTransformMatrix);
            // The camera pass rotates the source by PI/2, that is 90 degrees.
            mFrameRecorder.setSrcRotation((float) (Math.PI / 2.0));

            mFrameRecorder.updateForDuetCamera(mTextureID, mTransformMatrix);

            // Filters run, the default framebuffer is cleared to transparent black, the result is
            // rendered, and then runProcOnly runs.
            mFrameRecorder.runProcFiltersOnly();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT);
            mFrameRecorder.render(mDrawViewport.x, mDrawViewport.y, mDrawViewport.width, mDrawViewport.height);
            mFrameRecorder.runProcOnly();
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private Matrix getTransformedMatrix(Matrix mat) {
        return mat;
    }

    /**
     * Registered on both textures, so a frame from either the camera or the video schedules a
     * draw.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        requestRender();
    }

    @Override
    protected void onSwitchCamera()
    {
        // After the superclass switches cameras, the recorder's 90 degree rotation and Y-flip
        // render scale are set again.
        super.onSwitchCamera();
        if (mFrameRecorder != null)
        {
            mFrameRecorder.setSrcRotation((float) (Math.PI / 2));
            mFrameRecorder.setRenderFlipScale(1.0f, -1.0f);
        }
    }

    public void setPictureSize(int twidth, int theight, boolean orientationChanged, int dwidth, int dheight) {
// The camera picture size and preferred preview size are fixed at 720 by 1280, whatever the
// arguments are.
cameraInstance().setPictureSize(720, 1280, orientationChanged);
cameraInstance().setPreferPreviewSize(720, 1280);
        mVideoWidth = twidth;
        mVideoHeight = theight;

        // Set play view port
        int x = (dwidth - twidth) / 2;
        // Centres the target in the display, for example dwidth 1080 and twidth 720 give x=180;
        // integer division drops half a pixel when the difference is odd.
        int y = (dheight - theight) / 2;
        mViewport.x = x;
        mViewport.y = y;
        // The scales are fractions of the display, for example 720/1080 gives about 0.667.
        mViewport.scaleX = (float)twidth / (float)dwidth;
        mViewport.scaleY = (float)theight / (float)dheight;
    }
}
