// Stand-in for the Lassi media picker (com.github.Mindinventory:Lassi), written from the callers
// in activities/MainActivity.java and fragments/{ChooseVideoType,CreateChallenge,EditProfile,
// SoundMain}Fragment.java.
package com.lassi.domain.media;

/**
 * The kind of media the picker lists.
 */
public enum MediaType {
    IMAGE, VIDEO, AUDIO
}
