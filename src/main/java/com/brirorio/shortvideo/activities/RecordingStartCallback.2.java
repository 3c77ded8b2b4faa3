package com.brirorio.shortvideo.activities;

import android.view.View;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.view.DuetCameraRecordGLSurfaceView;

/**
 * Reports the outcome of a recording start back to the owning activity.
 */
class RecordingStartCallback implements DuetCameraRecordGLSurfaceView.StartRecordingCallback {

    final BaseDuetCameraActivity baseActivity;

    RecordingStartCallback(BaseDuetCameraActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void startRecordingOver(final boolean ok) {
        // View updates are posted to the activity's handler and run later.
        baseActivity.handler.postDelayed(() -> {
            if (ok) {
                baseActivity.binding.filterLayout.setVisibility(View.GONE);
                baseActivity.binding.timerLayout.setVisibility(View.GONE);
                baseActivity.startCountdownTimer();
                baseActivity.binding.recordButton.setImageResource(R.drawable.ic_pause_white);
            } else {
                Utilities.showGlideToast(baseActivity, R.string.error);
            }
            baseActivity.handler.postDelayed(baseActivity::hideSystemUI, 500);
        }, 0);
        // This runs at once, before the posted block, so record taps work again as soon as the
        // result arrives.
        baseActivity.isValid = true;
    }
}
