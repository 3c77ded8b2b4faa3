/*
 * Handles the reply to the effect preview upload started by BaseCameraActivity. On success it
 * hides the overlay and shows a success dialog, but only while the activity is not finishing.
 */
package com.brirorio.shortvideo.activities;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.response.UploadResult;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableSingleObserver;

class UploadResultObserver extends DisposableSingleObserver<UploadResult<String>> {

    final BaseCameraActivity activity;

    UploadResultObserver(BaseCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(@NonNull UploadResult<String> result) {
        if (!activity.isFinishing()) {
            activity.hideProgressBar();
            Utilities.showMessageDialog(activity,R.string.blank,R.string.success);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        if (!activity.isFinishing())
            activity.hideLoading();

        // Errors reach Utilities.handleError even when the activity is finishing.
        Utilities.handleError(e,activity);
    }
}
