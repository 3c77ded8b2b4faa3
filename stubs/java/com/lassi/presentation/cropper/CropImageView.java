// Stand-in for the Lassi media picker (com.github.Mindinventory:Lassi), written from the callers
// in activities/MainActivity.java and fragments/{ChooseVideoType,CreateChallenge,EditProfile,
// SoundMain}Fragment.java.
package com.lassi.presentation.cropper;

/**
 * The picker's image cropper; the callers only name its crop shapes.
 */
public class CropImageView {
    public enum CropShape {
        RECTANGLE
    }
}
