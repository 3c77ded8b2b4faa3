// Stand-in for ML Kit AutoML image labelling (com.google.mlkit:image-labeling-automl), written
// from the callers in BriroRioDetector.kt, fragments/EditProfileFragment.java and
// worker/UploadWorker.java. The nudity model cannot be had here.
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.label.automl.AutoMLImageLabelerOptions;

import java.util.Collections;

/**
 * Makes image labelers.
 */
public final class ImageLabeling {
    private ImageLabeling() {
    }

    /**
     * A labeler without a model: every image gets a completed task with no labels.
     */
    public static ImageLabeler getClient(AutoMLImageLabelerOptions options) {
        return image -> Tasks.forResult(Collections.emptyList());
    }
}
