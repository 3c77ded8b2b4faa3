package com.brirorio.shortvideo.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The one open {@link android.hardware.Camera} of the app: opening by facing (back or front),
 * preview into a SurfaceTexture, preview and picture sizes, and the focus, flash and zoom
 * parameters.
 */
@SuppressWarnings("deprecation")
public class CameraInstance {

    private static CameraInstance mThisInstance;

    private Camera mCameraDevice;
    private Camera.Parameters mParams;
    private boolean mIsPreviewing = false;

    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mPreferPreviewWidth = 640;
    private int mPreferPreviewHeight = 640;
    private int mPictureWidth = 1000;
    private int mPictureHeight = 1000;
    private boolean mPictureSizeBigger = true;

    private CameraInstance() {
    }

    public static synchronized CameraInstance getInstance() {
        if (mThisInstance == null) {
            mThisInstance = new CameraInstance();
        }
        return mThisInstance;
    }

    public interface CameraOpenCallback {
        void cameraReady();
    }

    /**
     * Opens the first camera with the given facing (Camera.CameraInfo.CAMERA_FACING_BACK or
     * _FRONT), or the default camera when none has it, and sets it up. The callback runs on this
     * thread once the camera is ready. Returns false when no camera could be opened.
     */
    public synchronized boolean tryOpenCamera(CameraOpenCallback callback, int facing) {
        stopCamera();
        try {
            int cameraId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    cameraId = i;
                    break;
                }
            }
            mCameraDevice = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            mCameraDevice = null;
        }
        if (mCameraDevice == null) {
            return false;
        }
        initCamera();
        if (callback != null) {
            callback.cameraReady();
        }
        return true;
    }

    private void initCamera() {
        mParams = mCameraDevice.getParameters();
        Camera.Size preview = chooseSize(mParams.getSupportedPreviewSizes(), mPreferPreviewWidth, mPreferPreviewHeight, true);
        if (preview != null) {
            mParams.setPreviewSize(preview.width, preview.height);
        }
        applyPictureSize();
        List<String> focusModes = mParams.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        mCameraDevice.setParameters(mParams);
        mParams = mCameraDevice.getParameters();
        Camera.Size size = mParams.getPreviewSize();
        if (size != null) {
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
        }
    }

    private void applyPictureSize() {
        Camera.Size picture = chooseSize(mParams.getSupportedPictureSizes(), mPictureWidth, mPictureHeight, mPictureSizeBigger);
        if (picture != null) {
            mParams.setPictureSize(picture.width, picture.height);
        }
    }

    /**
     * Camera sizes are landscape, so sizes are compared by their long and short sides. With
     * bigger, the smallest size that covers the wanted one (else the largest); otherwise the
     * largest size that fits in it (else the smallest).
     */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height, boolean bigger) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int wantLong = Math.max(width, height);
        int wantShort = Math.min(width, height);
        List<Camera.Size> sorted = new ArrayList<>(sizes);
        sorted.sort((a, b) -> Integer.compare(a.width * a.height, b.width * b.height));
        if (bigger) {
            for (Camera.Size s : sorted) {
                if (Math.max(s.width, s.height) >= wantLong && Math.min(s.width, s.height) >= wantShort) {
                    return s;
                }
            }
            return sorted.get(sorted.size() - 1);
        }
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Camera.Size s = sorted.get(i);
            if (Math.max(s.width, s.height) <= wantLong && Math.min(s.width, s.height) <= wantShort) {
                return s;
            }
        }
        return sorted.get(0);
    }

    public synchronized void stopCamera() {
        if (mCameraDevice != null) {
            mCameraDevice.setPreviewCallback(null);
            mCameraDevice.stopPreview();
            mCameraDevice.release();
            mCameraDevice = null;
        }
        mIsPreviewing = false;
    }

    public synchronized boolean isCameraOpened() {
        return mCameraDevice != null;
    }

    public synchronized boolean isPreviewing() {
        return mIsPreviewing;
    }

    /** Starts streaming preview frames into the texture; does nothing when no camera is open. */
    public synchronized void startPreview(SurfaceTexture texture) {
        if (mCameraDevice == null || mIsPreviewing) {
            return;
        }
        try {
            mCameraDevice.setPreviewTexture(texture);
        } catch (IOException e) {
            return;
        }
        mCameraDevice.startPreview();
        mIsPreviewing = true;
    }

    public synchronized int previewWidth() {
        return mPreviewWidth;
    }

    public synchronized int previewHeight() {
        return mPreviewHeight;
    }

    /** Wanted picture size; bigger picks the smallest supported size covering it. */
    public synchronized void setPictureSize(int width, int height, boolean isBigger) {
        mPictureWidth = width;
        mPictureHeight = height;
        mPictureSizeBigger = isBigger;
        if (mCameraDevice != null) {
            mParams = mCameraDevice.getParameters();
            applyPictureSize();
            mCameraDevice.setParameters(mParams);
        }
    }

    /** Wanted preview size, used the next time a camera is opened. */
    public synchronized void setPreferPreviewSize(int width, int height) {
        mPreferPreviewWidth = width;
        mPreferPreviewHeight = height;
    }

    /** Sets the focus mode when the open camera supports it. */
    public synchronized void setFocusMode(String focusMode) {
        if (mCameraDevice == null) {
            return;
        }
        mParams = mCameraDevice.getParameters();
        List<String> modes = mParams.getSupportedFocusModes();
        if (modes != null && modes.contains(focusMode)) {
            mParams.setFocusMode(focusMode);
            mCameraDevice.setParameters(mParams);
        }
    }

    /** Sets the flash mode when the open camera supports it; returns whether it was set. */
    public synchronized boolean setFlashMode(String flashMode) {
        if (mCameraDevice == null) {
            return false;
        }
        mParams = mCameraDevice.getParameters();
        List<String> modes = mParams.getSupportedFlashModes();
        if (modes == null || !modes.contains(flashMode)) {
            return false;
        }
        mParams.setFlashMode(flashMode);
        mCameraDevice.setParameters(mParams);
        return true;
    }

    /** The open camera's largest zoom index, 0 when it has no zoom or none is open. */
    public synchronized int getMaxZoom() {
        if (mCameraDevice == null) {
            return 0;
        }
        Camera.Parameters params = mCameraDevice.getParameters();
        return params.isZoomSupported() ? params.getMaxZoom() : 0;
    }

    public synchronized void setZoom(int zoom) {
        if (mCameraDevice == null) {
            return;
        }
        mParams = mCameraDevice.getParameters();
        if (mParams.isZoomSupported()) {
            mParams.setZoom(Math.max(0, Math.min(zoom, mParams.getMaxZoom())));
            mCameraDevice.setParameters(mParams);
        }
    }

    /**
     * Focuses on a point given in sensor coordinates from 0 to 1: an area around it becomes the
     * focus area and auto focus runs, reporting to the callback.
     */
    public synchronized void focusAtPoint(float x, float y, Camera.AutoFocusCallback callback) {
        if (mCameraDevice == null) {
            return;
        }
        mParams = mCameraDevice.getParameters();
        if (mParams.getMaxNumFocusAreas() > 0) {
            int cx = Math.round(x * 2000f - 1000f);
            int cy = Math.round(y * 2000f - 1000f);
            int half = 100;
            Rect area = new Rect(Math.max(-1000, cx - half), Math.max(-1000, cy - half),
                    Math.min(1000, cx + half), Math.min(1000, cy + half));
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(area, 800));
            mParams.setFocusAreas(areas);
        }
        List<String> modes = mParams.getSupportedFocusModes();
        if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        mCameraDevice.setParameters(mParams);
        mCameraDevice.cancelAutoFocus();
        mCameraDevice.autoFocus(callback);
    }
}
