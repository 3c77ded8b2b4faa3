package com.brirorio.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The duet recorder view of BaseDuetCameraActivity: the camera drawn over the played duet video
 * and both recorded together (all of it from {@link DuetCameraRecordGLSurfaceView}).
 */
public class DuetGLSurfaceView extends DuetCameraRecordGLSurfaceView {

    public DuetGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
