// Stand-in for the Lassi media picker (com.github.Mindinventory:Lassi), written from the callers
// in activities/MainActivity.java and fragments/{ChooseVideoType,CreateChallenge,EditProfile,
// SoundMain}Fragment.java.
package com.lassi.domain.media;

/**
 * Where the picker takes media from.
 */
public enum LassiOption {
    GALLERY, CAMERA_AND_GALLERY
}
