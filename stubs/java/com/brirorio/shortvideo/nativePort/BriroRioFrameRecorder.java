// Stand-in for the native frame recorder and encoder of the app's camera/filter/encoder library,
// which can't be had here. Written from its callers (the camera recording views).
// Decision: the frames it would encode are the ones the native renderer draws through the filters
// on the GL thread, and neither that renderer nor its encoder exists here (under Robolectric there
// is not even a GL surface). So this recorder keeps time instead of frames: startRecording starts
// the clock of the named file, pauses stop it, and endRecording(true) writes the file with the
// app's ffmpeg: a plain grey clip at the recording size (init's output size) and 30 fps, as long
// as the time recorded divided by the speed, with the audio of the file given to
// initializeAudioFromFile (from its start) when there is one, else, when microphone samples came
// in, a silent track standing for them (they are not kept: under Robolectric they are an endless
// stream of zeros), else no audio.
package com.brirorio.shortvideo.nativePort;

import android.os.SystemClock;

import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.ffmpeg.ExecuteBinaryResponseHandler;
import com.brirorio.shortvideo.ffmpeg.FFmpeg;

import java.io.File;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Renders the camera (and, for duets, a played video) through the filters and encodes the frames
 * and the audio into a video file.
 */
public class BriroRioFrameRecorder extends BriroRioFrameRenderer {

    private float speed = 1f;
    private boolean recording = false;
    private boolean paused = false;
    private int fps;
    private String filename;
    private String audioFilename;
    private long recordedMs;
    private long runningSince;
    private volatile boolean microphoneHeard;

    /** Takes the camera texture of a duet frame. */
    public void updateForDuetCamera(int textureID, float[] transform) {
    }

    /** Takes the video texture of a duet frame. */
    public void updateForDuetVideo(int textureID, float[] transform) {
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
     * Starts recording into the file at the given frame rate and speed; the file is written when
     * the recording ends. False when no file is named.
     */
    public synchronized boolean startRecording(int fps, String filename, float speed) {
        this.speed = speed;
        this.fps = fps;
        this.filename = filename;
        recording = filename != null;
        paused = false;
        recordedMs = 0;
        microphoneHeard = false;
        runningSince = SystemClock.elapsedRealtime();
        return recording;
    }

    public synchronized void pauseRecording() {
        if (recording && !paused) {
            recordedMs += SystemClock.elapsedRealtime() - runningSince;
        }
        paused = recording;
    }

    public synchronized void resumeRecording() {
        if (paused) {
            runningSince = SystemClock.elapsedRealtime();
        }
        paused = false;
    }

    public boolean isRecordingPaused() {
        return paused;
    }

    /** Ends the recording; with shouldSave the file is written (see the top of this file). */
    public synchronized void endRecording(boolean shouldSave) {
        pauseRecording();
        if (recording && shouldSave) {
            writeClip(recordedMs / Math.max(speed, 0.01f) / 1000.0);
        }
        recording = false;
        paused = false;
    }

    private void writeClip(double seconds) {
        String size = Math.max(2, dstWidth / 2 * 2) + "x" + Math.max(2, dstHeight / 2 * 2);
        List<String> cmd = new ArrayList<>(Arrays.asList("-y", "-f", "lavfi", "-i", "color=c=gray:s=" + size + ":r=" + fps));
        if (audioFilename != null) {
            cmd.addAll(Arrays.asList("-i", audioFilename, "-map", "0:v:0", "-map", "1:a:0?"));
        } else if (microphoneHeard) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-map", "0:v:0", "-map", "1:a:0"));
        }
        cmd.addAll(Arrays.asList("-t", String.format(Locale.US, "%.3f", Math.max(seconds, 0.1)),
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", filename));
        FFmpeg.getInstance(AppInstance.getAppContext()).executeSync(cmd.toArray(new String[0]), new ExecuteBinaryResponseHandler());
    }

    /** Would encode microphone samples; they are not kept (see the top of this file). */
    public void recordAudioFrame(ShortBuffer audioBuffer, int bufferLen) {
        microphoneHeard = true;
    }

    /** Takes the file's audio for the recording; false when the file can't be read. */
    public boolean initializeAudioFromFile(String filename) {
        audioFilename = filename != null && new File(filename).canRead() ? filename : null;
        return audioFilename != null;
    }

    /** Would encode the file's next audio frame; waits about as long as one frame lasts. */
    public void recordAudioFromFile() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
