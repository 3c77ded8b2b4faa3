// Stand-in for ML Kit AutoML image labelling (com.google.mlkit:image-labeling-automl), written
// from the callers in BriroRioDetector.kt, fragments/EditProfileFragment.java and
// worker/UploadWorker.java. The nudity model cannot be had here.
package com.google.mlkit.vision.label.automl;

/**
 * A model bundled in the app's assets, named by its manifest path (not shipped here).
 */
public class AutoMLImageLabelerLocalModel {
    private AutoMLImageLabelerLocalModel() {
    }

    public static class Builder {
        public Builder setAssetFilePath(String assetFilePath) {
            return this;
        }

        public AutoMLImageLabelerLocalModel build() {
            return new AutoMLImageLabelerLocalModel();
        }
    }
}
