package com.brirorio.shortvideo.discover;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Robolectric's retriever, told the duration ffprobe reads from a local file when the app opens
 * it (a downloaded sound gets its length so, as on a phone).
 */
@Implements(MediaMetadataRetriever.class)
public class ProbingRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        if (new File(path).isFile()) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMillis(new File(path))));
        }
        super.setDataSource(path);
    }

    /** The duration ffprobe reads, in ms. */
    static long durationMillis(File file) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", file.getAbsolutePath()).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            p.waitFor();
            return Math.round(Double.parseDouble(out) * 1000);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            throw new AssertionError("ffprobe failed for " + file, e);
        }
    }
}
