// Stand-in for the Lassi media picker (com.github.Mindinventory:Lassi), written from the callers
// in activities/MainActivity.java and fragments/{ChooseVideoType,CreateChallenge,EditProfile,
// SoundMain}Fragment.java.
package com.lassi.presentation.builder;

import android.content.Context;
import android.content.Intent;

import com.lassi.domain.media.LassiOption;
import com.lassi.domain.media.MediaType;
import com.lassi.presentation.cropper.CropImageView;

/**
 * Builds the Intent that opens the picker (LassiActivity) for one kind of media. The picker is a
 * plain list of the device's media: the options for the camera, grid, compression, colours,
 * drawables and cropping are accepted and have no effect on it.
 */
public class Lassi {
    private final Context context;
    private MediaType mediaType = MediaType.IMAGE;
    private int maxCount = 1;
    private long minTime;
    private long maxTime;
    private String[] supportedFileTypes = new String[0];
    private String title;

    public Lassi(Context context) {
        this.context = context;
    }

    public Lassi with(LassiOption option) {
        return this;
    }

    public Lassi setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public Lassi setGridSize(int gridSize) {
        return this;
    }

    public Lassi setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public Lassi setCompressionRation(int compressionRation) {
        return this;
    }

    /**
     * Shortest video listed, in seconds.
     */
    public Lassi setMinTime(long seconds) {
        this.minTime = seconds;
        return this;
    }

    /**
     * Longest video listed, in seconds.
     */
    public Lassi setMaxTime(long seconds) {
        this.maxTime = seconds;
        return this;
    }

    /**
     * File extensions listed, e.g. "mp4"; none given lists all.
     */
    public Lassi setSupportedFileTypes(String... types) {
        this.supportedFileTypes = types;
        return this;
    }

    public Lassi setStatusBarColor(int color) {
        return this;
    }

    public Lassi setToolbarResourceColor(int color) {
        return this;
    }

    public Lassi setTitle(String title) {
        this.title = title;
        return this;
    }

    public Lassi setProgressBarColor(int color) {
        return this;
    }

    public Lassi setPlaceHolder(int drawable) {
        return this;
    }

    public Lassi setErrorDrawable(int drawable) {
        return this;
    }

    public Lassi setCropType(CropImageView.CropShape shape) {
        return this;
    }

    public Lassi setCropAspectRatio(int x, int y) {
        return this;
    }

    public Lassi enableFlip() {
        return this;
    }

    public Lassi enableRotate() {
        return this;
    }

    public Lassi enableActualCircleCrop() {
        return this;
    }

    public Intent build() {
        return new Intent(context, LassiActivity.class)
                .putExtra(LassiActivity.EXTRA_MEDIA_TYPE, mediaType)
                .putExtra(LassiActivity.EXTRA_MAX_COUNT, maxCount)
                .putExtra(LassiActivity.EXTRA_MIN_TIME, minTime)
                .putExtra(LassiActivity.EXTRA_MAX_TIME, maxTime)
                .putExtra(LassiActivity.EXTRA_FILE_TYPES, supportedFileTypes)
                .putExtra(LassiActivity.EXTRA_TITLE, title);
    }
}
