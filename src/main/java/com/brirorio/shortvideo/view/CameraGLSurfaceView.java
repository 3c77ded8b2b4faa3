package com.brirorio.shortvideo.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.brirorio.shortvideo.camera.CameraInstance;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base GLSurfaceView of the camera screens: it opens the camera ({@link CameraInstance}) when
 * resumed and keeps the camera controls (facing, sizes, flash, zoom, focus) and the viewport the
 * recording size is drawn into. Subclasses stream the preview into a texture and render it. GL
 * work runs on the GL thread (queueEvent); the camera-ready callback is posted to the UI thread.
 */
@SuppressWarnings("deprecation")
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface OnCreateCallback {
        void createOver();
    }

    public interface GenerateFilterImagesCallback {
        void imagesGenerated(boolean succeeded);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }

    /** Where the recording-sized picture sits in the view. */
    public static class Viewport {
        public int x, y, width, height;

        /**
         * Centres a picture of the width/height ratio in the view, fitting inside it or, with
         * fill, covering it.
         */
        void center(float ratio, int viewWidth, int viewHeight, boolean fill) {
            boolean wider = ratio > viewWidth / (float) viewHeight;
            if (wider == fill) {
                height = viewHeight;
                width = Math.round(viewHeight * ratio);
            } else {
                width = viewWidth;
                height = Math.round(viewWidth / ratio);
            }
            x = (viewWidth - width) / 2;
            y = (viewHeight - height) / 2;
        }
    }

    protected Viewport mDrawViewport = new Viewport();
    protected int mViewWidth;
    protected int mViewHeight;
    protected int mRecordWidth = 480;
    protected int mRecordHeight = 640;
    protected boolean mIsCameraBackForward = true;
    protected boolean mFitFullView = false;
    protected OnCreateCallback mOnCreateCallback;
    protected CameraInstance.CameraOpenCallback mOnCameraReadyCallback;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public CameraInstance cameraInstance() {
        return CameraInstance.getInstance();
    }

    /** Which camera opens first: true for the back camera. */
    public void presetCameraForward(boolean isBackForward) {
        mIsCameraBackForward = isBackForward;
    }

    public boolean isCameraBackForward() {
        return mIsCameraBackForward;
    }

    /** Size of the recorded frames; the camera is asked for a preview size covering it. */
    public void presetRecordingSize(int width, int height) {
        mRecordWidth = width;
        mRecordHeight = height;
        cameraInstance().setPreferPreviewSize(width, height);
        calcViewport();
    }

    public void setPictureSize(int width, int height, boolean isBigger) {
        cameraInstance().setPictureSize(width, height, isBigger);
    }

    /** True: the picture fills the whole view (cropped); false: it fits inside it. */
    public void setFitFullView(boolean fit) {
        mFitFullView = fit;
        calcViewport();
    }

    /** Called on the GL thread once the GL surface is created. */
    public void setOnCreateCallback(final OnCreateCallback callback) {
        mOnCreateCallback = callback;
    }

    /** Called on the UI thread each time a camera has been opened. */
    public void setOnCameraReadyCallback(CameraInstance.CameraOpenCallback callback) {
        mOnCameraReadyCallback = callback;
    }

    public int getMaxZoom() {
        return cameraInstance().getMaxZoom();
    }

    public void handleZoom(int zoom) {
        cameraInstance().setZoom(zoom);
    }

    /** Returns false when the device has no flash or the camera does not take the mode. */
    public synchronized boolean setFlashLightMode(String mode) {
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return false;
        }
        return cameraInstance().setFlashMode(mode);
    }

    /**
     * Focuses at a point of the view given from 0 to 1; the sensor is turned a quarter from the
     * portrait view, so the view's y is the sensor's x.
     */
    public void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        cameraInstance().focusAtPoint(y, 1.0f - x, callback);
    }

    /** Opens the camera of the current facing if none is open, then reports it ready. */
    protected void openCamera() {
        if (cameraInstance().isCameraOpened()) {
            return;
        }
        int facing = mIsCameraBackForward ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        cameraInstance().tryOpenCamera(new CameraInstance.CameraOpenCallback() {
            @Override
            public void cameraReady() {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnCameraReadyCallback != null) {
                            mOnCameraReadyCallback.cameraReady();
                        }
                    }
                });
            }
        }, facing);
    }

    /** Starts the camera preview; subclasses that own the preview texture do the work. */
    public void resumePreview() {
        openCamera();
    }

    /** Closes the camera and opens the one facing the other way. */
    public final void switchCamera() {
        mIsCameraBackForward = !mIsCameraBackForward;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                cameraInstance().stopCamera();
                onSwitchCamera();
                openCamera();
                resumePreview();
                requestRender();
            }
        });
    }

    protected void onSwitchCamera() {
    }

    /** Frees the GL resources on the GL thread, then calls back there. */
    public void release(final ReleaseOKCallback callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                onRelease();
                if (callback != null) {
                    callback.releaseOK();
                }
            }
        });
    }

    protected void onRelease() {
    }

    @Override
    public void onResume() {
        super.onResume();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                openCamera();
            }
        });
    }

    @Override
    public void onPause() {
        cameraInstance().stopCamera();
        super.onPause();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (mOnCreateCallback != null) {
            mOnCreateCallback.createOver();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        mViewWidth = width;
        mViewHeight = height;
        calcViewport();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /** Centres the recording aspect ratio in the view, filling or fitting it. */
    protected void calcViewport() {
        if (mViewWidth == 0 || mViewHeight == 0) {
            return;
        }
        mDrawViewport.center(mRecordWidth / (float) mRecordHeight, mViewWidth, mViewHeight, mFitFullView);
    }
}
