package com.brirorio.shortvideo.record;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;

/**
 * MediaMetadataRetriever as a phone has it for real files: when a file is opened, what ffprobe
 * reads from it (duration, size, tracks) is registered for it first.
 */
@Implements(MediaMetadataRetriever.class)
public class FfprobeRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        register(DataSource.toDataSource(path), path);
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        register(DataSource.toDataSource(context, uri), uri.getPath());
        super.setDataSource(context, uri);
    }

    private static void register(DataSource source, String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return;
        }
        Map<String, String> facts = Media.probe(file);
        if (facts.get("duration") != null) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(Math.round(Double.parseDouble(facts.get("duration")) * 1000)));
        }
        String types = facts.getOrDefault("codec_type", "");
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, types.contains("video") ? "yes" : null);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, types.contains("audio") ? "yes" : null);
        if (facts.get("width") != null) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, facts.get("width"));
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, facts.get("height"));
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        }
    }
}
