package com.brirorio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Camera GLSurfaceView that also shows a video: besides the camera controls and viewport of
 * {@link CameraGLSurfaceView}, it keeps where the video is played in the view (mViewport).
 */
public class CameraGLSurfaceViewWithVideo extends CameraGLSurfaceView {

    /** Position of the played video and its scale relative to the view. */
    public static class VideoViewport {
        public int x, y;
        public float scaleX = 1.0f, scaleY = 1.0f;
    }

    protected VideoViewport mViewport = new VideoViewport();

    public CameraGLSurfaceViewWithVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
