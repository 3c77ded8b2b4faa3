/*
 * Plays a video through a MediaPlayer whose output is a Surface wrapping a SurfaceTexture, and
 * draws each decoded frame through the frame renderer into mRenderViewport. Two paths meet.
 * setVideoUri creates or resets the player on the caller's thread, and onSurfaceCreated makes the
 * texture on the GL thread; whichever comes second connects the player to the surface, and the
 * view's monitor guards mPlayer between them. Once the player is prepared, the video size is
 * stored and a viewport recalculation is queued to the GL thread, which also resizes the
 * renderer's source.
 */
package com.brirorio.shortvideo.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;

import com.brirorio.shortvideo.common.Common;
import com.brirorio.shortvideo.nativePort.BriroRioFrameRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Video player drawn through GL with a live preview of filters and effects: a MediaPlayer plays
 * the video into a surface texture, whose frames the frame renderer draws through the added
 * filters and effects, fitted into the view. The player is set up on the calling (UI) thread as
 * soon as a video is set, and gets its output surface once the GL surface exists; filter calls
 * are queued to the GL thread and apply while the renderer exists.
 */
public class VideoPlayerGLSurfaceView extends GLSurfaceView
        implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Called on completion and on errors, both from the player's listeners and, for setup
     * failures, from reportFailure on the UI thread.
     */
    public interface PlayCompletionCallback {
        void playComplete(MediaPlayer player);

        /** Returns true when the error was handled; false goes on to playComplete. */
        boolean playFailed(MediaPlayer player, int what, int extra);
    }

    public interface PlayPreparedCallback {
        void playPrepared(MediaPlayer player);
    }

    public interface PlayerInitializeCallback {
        void initPlayer(MediaPlayer player);
    }

    /**
     * Created in onSurfaceCreated and nulled by the task that release queues; filter calls and
     * frames do nothing while it is null.
     */
    private BriroRioFrameRenderer mFrameRenderer;
    private SurfaceTexture mSurfaceTexture;
    private int mVideoTextureID;
    private final float[] mTransformMatrix = new float[16];
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private MediaPlayer mPlayer;
    private Uri mVideoUri;
    private PlayPreparedCallback mPreparedCallback;
    private PlayCompletionCallback mPlayCompletionCallback;
    private PlayerInitializeCallback mPlayerInitCallback;
    /**
     * True from onPrepared until the next useUri or release; resume does nothing until then.
     */
    private boolean mPrepared = false;

    /**
     * Size used by onSurfaceCreated when no video has been prepared yet; onPrepared replaces it
     * with the player's reported size.
     */
    private int mVideoWidth = 1000;
    private int mVideoHeight = 1000;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Filled by Viewport.center with fill false, so the whole video stays visible.
     */
    private final CameraGLSurfaceView.Viewport mRenderViewport = new CameraGLSurfaceView.Viewport();

    public VideoPlayerGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setPlayerInitializeCallback(PlayerInitializeCallback callback) {
        mPlayerInitCallback = callback;
    }

    /**
     * Synchronized like the other player methods, so it never returns a player that another thread
     * is in the middle of swapping.
     */
    public synchronized MediaPlayer getPlayer() {
        return mPlayer;
    }

    /** Sets up the player for the video and prepares it; playPrepared is called when ready. */
    public synchronized void setVideoUri(Uri uri, PlayPreparedCallback preparedCallback,
                                         PlayCompletionCallback completionCallback) {
        mVideoUri = uri;
        mPreparedCallback = preparedCallback;
        mPlayCompletionCallback = completionCallback;
        // Called with the monitor held, so the player is not swapped during setup.
        useUri();
    }

    private void useUri() {
        // Cleared first so that resume cannot start the old or the new video before the new
        // prepare finishes.
        mPrepared = false;
        if (mPlayer != null) {
            // An existing player is returned to its idle state and reused rather than replaced.
            mPlayer.stop();
            mPlayer.reset();
        } else {
            mPlayer = new MediaPlayer();
        }
        try {
            mPlayer.setDataSource(getContext(), mVideoUri);
            // If the GL surface does not exist yet, onSurfaceCreated attaches the player later.
            if (mSurfaceTexture != null) {
                Surface surface = new Surface(mSurfaceTexture);
                mPlayer.setSurface(surface);
                surface.release();
            }
        } catch (Exception e) {
            // Any failure in setDataSource or setSurface is reported and returns before listeners
            // are set or prepare is called.
            reportFailure();
            return;
        }
        // The init callback sees the player after the data source is set but before the listeners
        // and prepare.
        if (mPlayerInitCallback != null) {
            mPlayerInitCallback.initPlayer(mPlayer);
        }
        // mPlayCompletionCallback and mPreparedCallback are called without null checks, so
        // setVideoUri needs both.
        mPlayer.setOnCompletionListener(mp -> mPlayCompletionCallback.playComplete(mp));
        mPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            // The viewport work is queued because calcViewport resizes the renderer, which belongs
            // to the GL thread.
            queueEvent(this::calcViewport);
            mPreparedCallback.playPrepared(mp);
        });
        // Returning false from playFailed makes MediaPlayer go on to call onCompletion, and so
        // playComplete.
        mPlayer.setOnErrorListener((mp, what, extra) -> mPlayCompletionCallback.playFailed(mp, what, extra));
        try {
            // prepareAsync returns at once; the result arrives through the prepared or error
            // listener.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            reportFailure();
        }
    }

    /** Reported as MEDIA_ERROR_UNKNOWN / MEDIA_ERROR_UNSUPPORTED on the UI thread. */
    private void reportFailure() {
        // The player is captured now, because mPlayer may be replaced or nulled before the posted
        // task runs.
        final MediaPlayer player = mPlayer;
        mMainHandler.post(() -> {
            // Follows MediaPlayer's own rule: an error that is not handled is followed by
            // playComplete.
            if (!mPlayCompletionCallback.playFailed(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED)) {
                mPlayCompletionCallback.playComplete(player);
            }
        });
    }

    public synchronized void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /** Starts or continues playback once the video is prepared. */
    public synchronized void resume() {
        // Needs a prepared player; calling it before preparation does nothing, and it does not
        // start playback later.
        if (mPlayer != null && mPrepared && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    /** Releases the player at once and the GL resources on the GL thread. */
    public synchronized void release() {
        if (mPlayer != null) {
            // Detaches the output surface before the player is stopped and released.
            mPlayer.setSurface(null);
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
        }
        // The GL objects are freed on the GL thread; after that, filter calls are dropped and
        // onDrawFrame returns early.
        queueEvent(() -> {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            if (mVideoTextureID != 0) {
                Common.deleteTextureID(mVideoTextureID);
                mVideoTextureID = 0;
            }
            if (mFrameRenderer != null) {
                mFrameRenderer.release();
                mFrameRenderer = null;
            }
        });
    }

    public void setEffectWithConfig(final String config, final String id) {
        // Like the other filter calls below, this is queued to the GL thread and dropped when
        // there is no renderer.
        queueEvent(() -> {
            if (mFrameRenderer != null) {
                mFrameRenderer.setEffectWithConfig(config, id);
            }
        });
    }

    public void addFilterWithConfig(final String config, final String id, final float intensity) {
        queueEvent(() -> {
            if (mFrameRenderer != null) {
                mFrameRenderer.addFilterWithConfig(config, id, intensity);
            }
        });
    }

    public void addEffectWithConfig(final String config, final String id, final float intensity) {
        queueEvent(() -> {
            if (mFrameRenderer != null) {
                mFrameRenderer.addEffectWithConfig(config, id, intensity);
            }
        });
    }

    public void removeEffect(final String id) {
        queueEvent(() -> {
            if (mFrameRenderer != null) {
                mFrameRenderer.removeEffect(id);
            }
        });
    }

    public void setFilterIntensity(final float intensity, final String id) {
        queueEvent(() -> {
            if (mFrameRenderer != null) {
                mFrameRenderer.setFilterIntensity(intensity, id);
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        mFrameRenderer = new BriroRioFrameRenderer();
        // Initialized with the current video size, which is 1000×1000 if no video has been
        // prepared yet; calcViewport resizes the source later.
        mFrameRenderer.init(mVideoWidth, mVideoHeight, mVideoWidth, mVideoHeight);
        mFrameRenderer.setSrcFlipScale(1.0f, -1.0f);
        mFrameRenderer.setRenderFlipScale(1.0f, -1.0f);
        mVideoTextureID = Common.genSurfaceTextureID();
        mSurfaceTexture = new SurfaceTexture(mVideoTextureID);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        // Locked so that setVideoUri or release cannot swap or free the player while it is being
        // attached.
        synchronized (this) {
            if (mPlayer != null) {
                Surface surface = new Surface(mSurfaceTexture);
                mPlayer.setSurface(surface);
                surface.release();
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Opaque black, so the bars around a fitted video are black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        mViewWidth = width;
        mViewHeight = height;
        calcViewport();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // After release, or before the surface is created, nothing is drawn.
        if (mSurfaceTexture == null || mFrameRenderer == null) {
            return;
        }
        // Latches the newest decoded frame into mVideoTextureID on the GL thread.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTransformMatrix);
        mFrameRenderer.update(mVideoTextureID, mTransformMatrix);
        mFrameRenderer.runProc();
        // Binds the default framebuffer so that the clear and the render go to the view's surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mFrameRenderer.render(mRenderViewport.x, mRenderViewport.y, mRenderViewport.width, mRenderViewport.height);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    /** Fits the video into the view, centred; the renderer is resized to the video. */
    private void calcViewport() {
        // Waits until both the view size (onSurfaceChanged) and a positive video size are known;
        // it runs only on the GL thread.
        if (mViewWidth == 0 || mViewHeight == 0 || mVideoWidth <= 0 || mVideoHeight <= 0) {
            return;
        }
        if (mFrameRenderer != null) {
            mFrameRenderer.srcResizeWithoutScaling(mVideoWidth, mVideoHeight);
        }
        // For example, a 1080×1920 video (ratio 0.5625) in a 1080×2160 view: it is wider than the
        // view's 0.5, so width is 1080, height is round(1080/0.5625) = 1920, x is 0 and y is
        // (2160−1920)/2 = 120.
        mRenderViewport.center(mVideoWidth / (float) mVideoHeight, mViewWidth, mViewHeight, false);
    }
}
