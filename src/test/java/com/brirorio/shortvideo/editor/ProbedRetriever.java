package com.brirorio.shortvideo.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Robolectric's retriever, told by ffprobe what a local file holds when the app opens it (the
 * editor's outputs get new names, so they can't be registered ahead), and giving frames that
 * ffmpeg takes from it.
 */
@Implements(MediaMetadataRetriever.class)
public class ProbedRetriever extends ShadowMediaMetadataRetriever {

    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
        Media.register(path);
        super.setDataSource(path);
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
}
