// Stand-in for the Lassi media picker (com.github.Mindinventory:Lassi), written from the callers
// in activities/MainActivity.java and fragments/{ChooseVideoType,CreateChallenge,EditProfile,
// SoundMain}Fragment.java.
package com.lassi.data.media;

import java.io.Serializable;

/**
 * A picked media item: its file path, display name and thumbnail (none is made here).
 */
public class MiMedia implements Serializable {
    private final String path;
    private final String name;
    private final String thumb;

    public MiMedia(String path, String name, String thumb) {
        this.path = path;
        this.name = name;
        this.thumb = thumb;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }
}
