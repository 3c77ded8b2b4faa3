package com.brirorio.shortvideo.fragments;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.BriroRioVideoEditor;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.interfaces.FFMpegCallback;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;

import java.io.File;

/**
 * Base bottom sheet of the editing tools: it holds the CallBacks that receive the processed file
 * and the loading state, and gives its sheets one editor callback that hands the editor's output
 * on to them.
 */
public class BaseCreatorDialogFragment extends BottomSheetDialogFragment {

    /**
     * Receives a sheet's result file (type = the editor job code) and its loading state.
     */
    public interface CallBacks {
        void onFileProcessed(File file, Integer type, File[] inputFiles);

        void showLoading(boolean showProgressBar);
    }

    protected CallBacks helper;

    public void setHelper(CallBacks helper) {
        this.helper = helper;
    }

    /**
     * Shows the helper's loading state while the job runs; on success the sheet closes and the
     * output goes to the helper with the job's code.
     */
    protected FFMpegCallback editorCallback() {
        helper.showLoading(true);
        return new FFMpegCallback() {
            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onSuccess(File file, String type, Integer code, File[] inputFiles) {
                helper.showLoading(false);
                dismissAllowingStateLoss();
                helper.onFileProcessed(file, code, inputFiles);
            }

            @Override
            public void onFailure(Exception error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                helper.showLoading(false);
                Activity activity = getActivity();
                if (activity != null) {
                    Utilities.showGlideToast(activity, R.string.error);
                }
            }

            @Override
            public void onFinish() {
                helper.showLoading(false);
            }
        };
    }

    /**
     * Draws a full-frame image (the video's own size, transparent where nothing is drawn) over
     * the whole video (editor type 16) into a new video file.
     */
    protected void overlayImage(File videoFile, Bitmap overlay) {
        File imageFile = StorageHelper.saveBitmap(overlay, StorageHelper.createNewFile(getActivity(), ".png"));
        File outputFile = Utils.createVideoFile(getActivity());
        BriroRioVideoEditor editor = BriroRioVideoEditor.Companion.with(getActivity());
        // 16: overlay image
        editor.setType(16);
        editor.setFile(videoFile);
        editor.setImagePath(imageFile.getAbsolutePath());
        editor.setImageWidth(overlay.getWidth());
        editor.setImageHeight(overlay.getHeight());
        editor.setOutputPath(outputFile.getPath());
        editor.setCallback(editorCallback());
        editor.main();
    }
}
