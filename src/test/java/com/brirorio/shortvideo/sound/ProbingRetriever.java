package com.brirorio.shortvideo.sound;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

/**
 * The phone's metadata reader for files: a file's length is what ffprobe reads from it; a file
 * ffprobe can't read has none, as on a phone.
 */
@Implements(MediaMetadataRetriever.class)
public class ProbingRetriever extends ShadowMediaMetadataRetriever {

    @Override
    @Implementation
    protected void setDataSource(String path) {
        if (new File(path).isFile()) {
            try {
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Media.durationMs(new File(path))));
            } catch (RuntimeException unreadable) {
                // no metadata, as for a file that is not media
            }
        }
        super.setDataSource(path);
    }
}
