/*
 * Turns the result of starting a recording into UI updates for either recorder screen, all posted
 * to that activity's handler. On success it hides the filter and timer panels, starts the elapsed
 * ticker and shows the pause icon; on failure it shows an error toast. Either way it applies full
 * screen again 500 ms later. The constructor used decides which one of the two activity fields is
 * set.
 */
package com.brirorio.shortvideo.activities;

import android.view.View;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.view.CameraRecordGLSurfaceView;
import com.brirorio.shortvideo.view.DuetCameraRecordGLSurfaceView;

/**
 * Completion of a start request. UI changes are posted to the activity handler.
 * One class serves both recorders: the camera activity and the duet camera activity.
 */
class RecordingStartCallback implements CameraRecordGLSurfaceView.StartRecordingCallback,
        DuetCameraRecordGLSurfaceView.StartRecordingCallback {

    final BaseCameraActivity activity;

    final BaseDuetCameraActivity baseActivity;

    RecordingStartCallback(BaseCameraActivity activity) {
        this.activity = activity;
        this.baseActivity = null;
    }

    RecordingStartCallback(BaseDuetCameraActivity baseActivity) {
        this.baseActivity = baseActivity;
        this.activity = null;
    }

    @Override
    public void startRecordingOver(boolean succeded) {
        // A duet owner takes the duet path; otherwise activity is the one set.
        if (baseActivity != null) {
            startDuetRecordingOver(succeded);
            return;
        }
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
        // isValid is restored at once, before the posted UI work, so the record button takes
        // clicks again whether or not the start succeeded.
        activity.isValid = true;
    }

    /**
     * Reports the outcome of a recording start back to the owning duet activity.
     */
    private void startDuetRecordingOver(final boolean ok) {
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
        // The same restore as for the camera activity, done before the posted UI work.
        baseActivity.isValid = true;
    }
}
