package com.brirorio.shortvideo.models;

import lombok.Data;

/**
 * A video found on the device, listed in the gallery picker.
 */
@Data
public class GalleryVideo {

    private String videoPath;
    private long videoDurationMs;
    private String videoTime;
}
