package com.brirorio.shortvideo.sound;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Small media made with ffmpeg at test time, and their length read back with ffprobe. */
final class Media {

    private Media() {
    }

    /** An AAC tone of the given length in an MP4 container, whatever the file's extension. */
    static File tone(File file, int seconds) {
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:a", "aac", "-f", "mp4", file.getAbsolutePath());
        return file;
    }

    /** Length in milliseconds. */
    static long durationMs(File file) {
        String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                file.getAbsolutePath());
        return Math.round(Double.parseDouble(out.trim()) * 1000);
    }

    private static String run(String... command) {
        try {
            List<String> cmd = new ArrayList<>(Arrays.asList(command));
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IllegalStateException(cmd + " failed: " + out);
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
