// Stand-in for the native frame recorder and encoder of the app's camera/filter/encoder library,
// which can't be had here. Written from its callers (the camera recording views).
// Decision: the frames it would encode are the ones the native renderer draws through the filters
// on the GL thread, and neither that renderer nor its encoder exists here (under Robolectric there
// is not even a GL surface). So this recorder never starts: startRecording writes no file and
// returns false, which the views report to the screen as a failed start ("error"). Everything
// else (geometry, filters, speed, pause state) is kept as set.
package com.brirorio.shortvideo.nativePort;

import java.nio.ShortBuffer;

/**
 * Renders the camera (and, for duets, a played video) through the filters and encodes the frames
 * and the audio into a video file.
 */
public class BriroRioFrameRecorder extends BriroRioFrameRenderer {

    private int duetVideoTextureID;
    private float[] duetVideoTransform;
    private float speed = 1f;
    private boolean recording = false;
    private boolean paused = false;

    /** Takes the camera texture of a duet frame. */
    public void updateForDuetCamera(int textureID, float[] transform) {
        update(textureID, transform);
    }

    /** Takes the video texture of a duet frame. */
    public void updateForDuetVideo(int textureID, float[] transform) {
        duetVideoTextureID = textureID;
        duetVideoTransform = transform;
    }

    /** Runs the filters over the current frame without recording it. */
    public void runProcFiltersOnly() {
    }

    /** Records the current (already filtered) frame. */
    public void runProcOnly() {
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Would start encoding the rendered frames into the file; there is no encoder here, so no
     * file is written and false is returned.
     */
    public boolean startRecording(int fps, String filename, float speed) {
        this.speed = speed;
        recording = false;
        return false;
    }

    public void pauseRecording() {
        paused = recording;
    }

    public void resumeRecording() {
        paused = false;
    }

    public boolean isRecordingPaused() {
        return paused;
    }

    public void endRecording(boolean shouldSave) {
        recording = false;
        paused = false;
    }

    /** Would encode microphone samples; nothing records here. */
    public void recordAudioFrame(ShortBuffer audioBuffer, int bufferLen) {
    }

    /** Would open the file's audio to record alongside the frames; nothing records here. */
    public boolean initializeAudioFromFile(String filename) {
        return false;
    }

    public void recordAudioFromFile() {
    }
}
