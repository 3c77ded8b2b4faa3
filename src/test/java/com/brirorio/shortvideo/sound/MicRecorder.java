package com.brirorio.shortvideo.sound;

import android.media.MediaRecorder;

import com.brirorio.shortvideo.testing.Media;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;

/**
 * The phone's microphone: what Robolectric's MediaRecorder records is a tone, written as an MP4 of
 * AAC (the format the app asks for) to the recorder's output file when the recording stops.
 */
@Implements(MediaRecorder.class)
public class MicRecorder extends ShadowMediaRecorder {

    static final int SECONDS = 3;

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        Media.tone(new File(getOutputPath()), SECONDS);
    }
}
