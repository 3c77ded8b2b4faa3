package com.brirorio.shortvideo.testing;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Small media made at test time by Debian's ffmpeg, what ffprobe reads from a file, and
 * Robolectric's MediaPlayer told the lengths ffprobe reads (it knows only what it is told).
 */
public final class Media {

    private Media() {
    }

    /** A test-pattern clip of that length and size ("160x120"), with a tone when sound is true. */
    public static File video(File file, double seconds, String size, boolean sound) {
        String picture = "testsrc=s=" + size + ":r=15:d=" + seconds;
        if (sound) {
            run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", picture, "-f", "lavfi", "-i", "sine=d=" + seconds,
                    "-shortest", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", file.getPath());
        } else {
            run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", picture,
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", file.getPath());
        }
        return file;
    }

    /** An AAC tone of that length in an MP4 container, whatever the file's extension. */
    public static File tone(File file, double seconds) {
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=d=" + seconds, "-c:a", "aac", "-f", "mp4", file.getPath());
        return file;
    }

    /** A test-pattern picture of that size, in the format the file's extension names. */
    public static File picture(File file, String size) {
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=s=" + size, "-frames:v", "1", file.getPath());
        return file;
    }

    /** The frame at timeUs of a video, as a PNG in the temp directory. */
    public static File frame(String video, long timeUs) {
        try {
            File out = File.createTempFile("frame", ".png");
            out.deleteOnExit();
            run("ffmpeg", "-y", "-v", "error", "-ss", String.valueOf(timeUs / 1e6), "-i", video, "-frames:v", "1", out.getPath());
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** duration (s), and of the streams their codec_type ("video,audio"), width and height, as ffprobe names them. */
    public static Map<String, String> probe(File file) {
        Map<String, String> facts = new HashMap<>();
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type,width,height",
                "-of", "default=nw=1", file.getPath()).split("\n")) {
            String[] pair = line.trim().split("=", 2);
            if (pair.length == 2 && !"N/A".equals(pair[1])) {
                facts.merge(pair[0], pair[1], (a, b) -> a + "," + b);
            }
        }
        return facts;
    }

    public static long durationMs(File file) {
        return Math.round(Double.parseDouble(probe(file).get("duration")) * 1000);
    }

    /** The average saturation (0..255, ffmpeg's signalstats) of the first frame. */
    public static double saturation(File file) {
        String out = run("ffprobe", "-v", "error", "-f", "lavfi", "-i", "movie=" + file.getPath() + ",signalstats",
                "-read_intervals", "%+#1", "-show_entries", "frame_tags=lavfi.signalstats.SATAVG", "-of", "csv=p=0");
        return Double.parseDouble(out.trim().split("\\s+")[0]);
    }

    /** MediaPlayer data sources that are files get their ffprobe length (others 1 s) and prepare at once. */
    public static void usePlayer() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            File file = new File(ReflectionHelpers.<String>getField(source, "dataSource").replaceFirst("^file://", ""));
            return new ShadowMediaPlayer.MediaInfo(file.isFile() ? (int) durationMs(file) : 1000, 0);
        });
    }

    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(Arrays.asList(command)).redirectErrorStream(true).start();
            process.getOutputStream().close();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IllegalStateException(Arrays.asList(command) + " failed: " + out);
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
