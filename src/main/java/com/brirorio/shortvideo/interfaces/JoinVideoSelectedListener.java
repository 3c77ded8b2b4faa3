package com.brirorio.shortvideo.interfaces;

import com.brirorio.shortvideo.models.UserVideo;

/**
 * Told when a video of the join list is picked or removed, or the add slot is tapped.
 */
public interface JoinVideoSelectedListener {
    void addVideo();

    void removedVideo(UserVideo video);

    void selectedVideo(UserVideo video);
}
