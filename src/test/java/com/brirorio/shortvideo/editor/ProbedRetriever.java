package com.brirorio.shortvideo.editor;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Robolectric's retriever, told by ffprobe what a local file holds when the app opens it (the
 * editor's outputs get new names, so they can't be registered ahead).
 */
@Implements(MediaMetadataRetriever.class)
public class ProbedRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        Media.register(path);
        super.setDataSource(path);
    }
}
