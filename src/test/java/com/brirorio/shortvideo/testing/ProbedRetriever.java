package com.brirorio.shortvideo.testing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;

/**
 * MediaMetadataRetriever as a phone has it for real files: when the app opens a local file, what
 * ffprobe reads from it (length, picture size, tracks) is registered for it first (the app's
 * outputs get new names, so they can't be registered ahead); a file ffprobe can't read has none.
 * Frames are the ones ffmpeg takes from the file.
 */
@Implements(MediaMetadataRetriever.class)
public class ProbedRetriever extends ShadowMediaMetadataRetriever {

    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        register(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        register(DataSource.toDataSource(context, uri), uri.getPath());
        super.setDataSource(context, uri);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        if (frame == null && path != null) {
            frame = BitmapFactory.decodeFile(Media.frame(path, timeUs).getPath());
        }
        return frame;
    }

    private static void register(DataSource source, String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return;
        }
        Map<String, String> facts;
        try {
            facts = Media.probe(file);
        } catch (IllegalStateException notMedia) {
            return;
        }
        if (facts.get("duration") != null) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(Math.round(Double.parseDouble(facts.get("duration")) * 1000)));
        }
        String types = facts.getOrDefault("codec_type", "");
        if (types.contains("audio")) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        if (types.contains("video")) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, facts.get("width"));
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, facts.get("height"));
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
    }
}
