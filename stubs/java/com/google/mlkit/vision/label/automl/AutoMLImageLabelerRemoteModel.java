// Stand-in for ML Kit AutoML image labelling (com.google.mlkit:image-labeling-automl), written
// from the callers in BriroRioDetector.kt, fragments/EditProfileFragment.java and
// worker/UploadWorker.java. The nudity model cannot be had here.
package com.google.mlkit.vision.label.automl;

import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.ModelType;

/**
 * A model hosted by Firebase under a name, checked through RemoteModelManager (see
 * AutoMLImageLabelerRegistrar).
 */
public class AutoMLImageLabelerRemoteModel extends RemoteModel {
    private AutoMLImageLabelerRemoteModel(String modelName) {
        super(modelName, null, ModelType.CUSTOM);
    }

    public static class Builder {
        private final String modelName;

        public Builder(String modelName) {
            this.modelName = modelName;
        }

        public AutoMLImageLabelerRemoteModel build() {
            return new AutoMLImageLabelerRemoteModel(modelName);
        }
    }
}
