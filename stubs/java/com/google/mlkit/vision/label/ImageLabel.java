// Stand-in for ML Kit AutoML image labelling (com.google.mlkit:image-labeling-automl), written
// from the callers in BriroRioDetector.kt, fragments/EditProfileFragment.java and
// worker/UploadWorker.java. The nudity model cannot be had here.
package com.google.mlkit.vision.label;

/**
 * A label the model gives an image, with its confidence (0..1).
 */
public class ImageLabel {
    private final String text;
    private final float confidence;

    ImageLabel(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }
}
