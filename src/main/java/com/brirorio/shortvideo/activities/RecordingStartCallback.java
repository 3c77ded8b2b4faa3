package com.brirorio.shortvideo.activities;

import android.view.View;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.view.CameraRecordGLSurfaceView;

/**
 * Completion of a start request. UI changes are posted to the activity handler.
 */
class RecordingStartCallback implements CameraRecordGLSurfaceView.StartRecordingCallback {

    final BaseCameraActivity activity;

    RecordingStartCallback(BaseCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void startRecordingOver(boolean succeded) {
        activity.handler.postDelayed(() -> {
            if (succeded) {
                activity.binding.filterLayout.setVisibility(View.GONE);
                activity.binding.timerLayout.setVisibility(View.GONE);
                activity.startCountdownTimer();
                activity.binding.recordButton.setImageResource(R.drawable.ic_pause_white);
            } else {
                Utilities.showGlideToast(activity, R.string.error);
            }
            activity.handler.postDelayed(() -> activity.hideSystemUI(), 500);
        }, 0);
        // Runs at once on success or failure, so the record button accepts clicks again.
        activity.isValid = true;
    }
}
