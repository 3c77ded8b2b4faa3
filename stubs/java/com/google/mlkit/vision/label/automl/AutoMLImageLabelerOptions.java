// Stand-in for ML Kit AutoML image labelling (com.google.mlkit:image-labeling-automl), written
// from the callers in BriroRioDetector.kt, fragments/EditProfileFragment.java and
// worker/UploadWorker.java. The nudity model cannot be had here.
package com.google.mlkit.vision.label.automl;

/**
 * Which model a labeler uses and the confidence below which labels are dropped; with no model to
 * run here (see ImageLabeling), they are accepted and have no effect.
 */
public class AutoMLImageLabelerOptions {
    private AutoMLImageLabelerOptions() {
    }

    public static class Builder {
        public Builder(AutoMLImageLabelerLocalModel localModel) {
        }

        public Builder(AutoMLImageLabelerRemoteModel remoteModel) {
        }

        public Builder setConfidenceThreshold(float confidenceThreshold) {
            return this;
        }

        public AutoMLImageLabelerOptions build() {
            return new AutoMLImageLabelerOptions();
        }
    }
}
