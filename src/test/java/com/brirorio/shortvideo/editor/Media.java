package com.brirorio.shortvideo.editor;

import android.media.MediaMetadataRetriever;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small media made at test time by Debian's ffmpeg, and what ffprobe says of a file, handed to
 * Robolectric's MediaMetadataRetriever and MediaPlayer (which know only what they are told).
 */
public final class Media {

    private Media() {
    }

    /** A 160x120 test picture of the given length, with a 440 Hz tone when sound is true. */
    public static File clip(File dir, String name, int seconds, boolean sound) {
        File out = new File(dir, name);
        List<String> cmd = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i", "testsrc=s=160x120:r=15:d=" + seconds));
        if (sound) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=f=440:d=" + seconds, "-shortest"));
        }
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", out.getPath()));
        ffmpeg(cmd);
        return out;
    }

    /** An AAC tone of the given length. */
    public static File tone(File dir, String name, int seconds) {
        File out = new File(dir, name);
        ffmpeg(Arrays.asList("-f", "lavfi", "-i", "sine=f=880:d=" + seconds, "-c:a", "aac", out.getPath()));
        return out;
    }

    /** ffprobe's view: format.duration, streams[].codec_type/width/height. */
    public static JsonObject probe(File file) {
        String json = run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "format=duration:stream=codec_type,width,height", "-of", "json", file.getPath()));
        return JsonParser.parseString(json).getAsJsonObject();
    }

    public static long durationMs(File file) {
        return Math.round(probe(file).getAsJsonObject("format").get("duration").getAsDouble() * 1000);
    }

    public static boolean hasStream(File file, String type) {
        for (JsonElement s : probe(file).getAsJsonArray("streams")) {
            if (type.equals(s.getAsJsonObject().get("codec_type").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The frame at timeUs of a video, as a PNG in the temp directory. */
    static File frame(String video, long timeUs) {
        try {
            File out = File.createTempFile("frame", ".png");
            ffmpeg(Arrays.asList("-ss", String.valueOf(timeUs / 1e6), "-i", video, "-frames:v", "1", out.getPath()));
            out.deleteOnExit();
            return out;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The average saturation (0..255 scale of ffmpeg's signalstats) of the first frame. */
    public static double saturation(File file) {
        String out = run(Arrays.asList("ffprobe", "-v", "error", "-f", "lavfi", "-i",
                "movie=" + file.getPath() + ",signalstats", "-read_intervals", "%+#1",
                "-show_entries", "frame_tags=lavfi.signalstats.SATAVG", "-of", "csv=p=0"));
        return Double.parseDouble(out.trim().split("\\s+")[0]);
    }

    /** Tells Robolectric's retriever the facts of the file at path (nothing for a missing file). */
    static void register(String path) {
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return;
        }
        JsonObject facts = probe(file);
        JsonObject format = facts.getAsJsonObject("format");
        if (format == null || !format.has("duration")) {
            return;
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(format.get("duration").getAsDouble() * 1000)));
        for (JsonElement e : facts.getAsJsonArray("streams")) {
            JsonObject s = e.getAsJsonObject();
            if ("video".equals(s.get("codec_type").getAsString())) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, s.get("width").getAsString());
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, s.get("height").getAsString());
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
            } else if ("audio".equals(s.get("codec_type").getAsString())) {
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            }
        }
    }

    /** MediaPlayer data sources that are files get their ffprobe length and prepare at once. */
    public static void usePlayer() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            String path = source.toString().replaceFirst("^file://", "");
            File file = new File(path);
            return new ShadowMediaPlayer.MediaInfo(file.isFile() ? (int) durationMs(file) : 1000, 0);
        });
    }

    private static void ffmpeg(List<String> args) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(args);
        run(cmd);
    }

    private static String run(List<String> cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            p.getOutputStream().close();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new AssertionError(cmd + " failed: " + out);
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
