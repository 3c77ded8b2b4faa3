// Stand-in for ML Kit AutoML image labelling (com.google.mlkit:image-labeling-automl), written
// from the callers in BriroRioDetector.kt, fragments/EditProfileFragment.java and
// worker/UploadWorker.java. The nudity model cannot be had here.
package com.google.mlkit.vision.label.automl;

/**
 * Which model a labeler uses and the confidence below which labels are dropped.
 */
public class AutoMLImageLabelerOptions {
    private final AutoMLImageLabelerLocalModel localModel;
    private final AutoMLImageLabelerRemoteModel remoteModel;
    private final float confidenceThreshold;

    private AutoMLImageLabelerOptions(Builder builder) {
        this.localModel = builder.localModel;
        this.remoteModel = builder.remoteModel;
        this.confidenceThreshold = builder.confidenceThreshold;
    }

    public static class Builder {
        private AutoMLImageLabelerLocalModel localModel;
        private AutoMLImageLabelerRemoteModel remoteModel;
        private float confidenceThreshold;

        public Builder(AutoMLImageLabelerLocalModel localModel) {
            this.localModel = localModel;
        }

        public Builder(AutoMLImageLabelerRemoteModel remoteModel) {
            this.remoteModel = remoteModel;
        }

        public Builder setConfidenceThreshold(float confidenceThreshold) {
            this.confidenceThreshold = confidenceThreshold;
            return this;
        }

        public AutoMLImageLabelerOptions build() {
            return new AutoMLImageLabelerOptions(this);
        }
    }
}
