// Stand-in for ML Kit AutoML image labelling (com.google.mlkit:image-labeling-automl), written
// from the callers in BriroRioDetector.kt, fragments/EditProfileFragment.java and
// worker/UploadWorker.java. The nudity model cannot be had here.
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

/**
 * Labels images.
 */
public interface ImageLabeler {
    Task<List<ImageLabel>> process(InputImage image);

    /**
     * Releases the labeler; this one holds no model.
     */
    default void close() {
    }
}
