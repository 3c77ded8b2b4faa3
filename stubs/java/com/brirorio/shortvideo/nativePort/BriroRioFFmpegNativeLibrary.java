// Stand-in for the native re-encoder (FFmpeg joined to the filter engine) of the app's
// camera/filter/encoder library, which can't be had here. Written from its caller
// (SingleVideoProcessorFragment). The re-encode is handed on to the app's ffmpeg (Debian's
// ffmpeg here): the start..end range cut, the speed (setpts/atempo), muting, and the filter
// configs as plain ffmpeg colour filters where a config part has one ("@curve" -> curves,
// "@adjust saturation|brightness|contrast|exposure" -> eq/exposure), mixed in at their intensity
// and, for "config-start end intensity" entries, only during their time range. The other config
// parts (LUT images, pixel blends, vignettes, beautify, dynamic effects) and the blend image are
// the filter engine's rendering and are left out.
package com.brirorio.shortvideo.nativePort;

import android.graphics.Bitmap;

import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.ffmpeg.ExecuteBinaryResponseHandler;
import com.brirorio.shortvideo.ffmpeg.FFmpeg;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Re-encodes a video with filters or at another speed, blocking until done.
 */
public class BriroRioFFmpegNativeLibrary {

    /** "config-start end intensity", times in milliseconds. */
    private static final Pattern ENTRY = Pattern.compile("(.*)-(\\d+) (\\d+) ([-0-9.,eE]+)", Pattern.DOTALL);
    private static final Pattern CURVE = Pattern.compile("(RGB|R|G|B)\\s*((?:\\(\\s*[-0-9.]+\\s*,\\s*[-0-9.]+\\s*\\)\\s*)+)");
    private static final Pattern POINT = Pattern.compile("\\(\\s*([-0-9.]+)\\s*,\\s*([-0-9.]+)\\s*\\)");

    /**
     * The input with the filter config applied, cut to startMs..endMs when end is after start,
     * without audio when mute. Returns whether the output was written.
     */
    public static boolean generateVideoWithFilter(String outputFilename, String inputFilename, String filterConfig,
                                                  float filterIntensity, Bitmap blendImage,
                                                  BriroRioNativeLibrary.TextureBlendMode blendMode, float blendIntensity,
                                                  int startMs, int endMs, boolean mute) {
        return generate(outputFilename, inputFilename, filterConfig, filterIntensity, startMs, endMs, 1f, mute);
    }

    /**
     * As generateVideoWithFilter, and the kept range plays at speed times its pace.
     */
    public static boolean generateVideoWithSpeed(String outputFilename, String inputFilename, String filterConfig,
                                                 float filterIntensity, Bitmap blendImage,
                                                 BriroRioNativeLibrary.TextureBlendMode blendMode, float blendIntensity,
                                                 int startMs, int endMs, float speed, boolean mute) {
        return generate(outputFilename, inputFilename, filterConfig, filterIntensity, startMs, endMs, speed, mute);
    }

    private static boolean generate(String output, String input, String config, float intensity,
                                    int startMs, int endMs, float speed, boolean mute) {
        List<String> cmd = new ArrayList<>();
        cmd.add("-y");
        boolean cut = endMs > startMs;
        if (cut) {
            cmd.add("-ss");
            cmd.add(seconds(startMs));
            cmd.add("-to");
            cmd.add(seconds(endMs));
        }
        cmd.add("-i");
        cmd.add(input);
        StringBuilder graph = new StringBuilder();
        String last = videoGraph(graph, config, intensity, cut ? startMs : 0);
        if (speed != 1f) {
            graph.append('[').append(last).append("]setpts=PTS/").append(speed).append("[sp];");
            last = "sp";
        }
        if (graph.length() > 0) {
            graph.setLength(graph.length() - 1);
            cmd.add("-filter_complex");
            cmd.add(graph.toString());
            cmd.add("-map");
            cmd.add("[" + last + "]");
        } else {
            cmd.add("-map");
            cmd.add("0:v:0");
        }
        if (mute) {
            cmd.add("-an");
        } else {
            cmd.add("-map");
            cmd.add("0:a:0?");
            if (speed != 1f) {
                cmd.add("-af");
                cmd.add(atempo(speed));
            }
        }
        String[] encode = {"-c:v", "libx264", "-preset", "veryfast", "-pix_fmt", "yuv420p", "-c:a", "aac", output};
        for (String arg : encode) {
            cmd.add(arg);
        }
        return FFmpeg.getInstance(AppInstance.getAppContext())
                .executeSync(cmd.toArray(new String[0]), new ExecuteBinaryResponseHandler());
    }

    /**
     * Appends "[in]...[out];" pieces for each ':'-separated entry of the config that has an
     * ffmpeg form and returns the label of the last output ("0:v" when none).
     */
    private static String videoGraph(StringBuilder graph, String config, float intensity, int offsetMs) {
        String current = "0:v";
        if (config == null) {
            return current;
        }
        int n = 0;
        for (String entry : config.split(":")) {
            String cfg = entry.trim();
            float level = intensity;
            String enable = null;
            Matcher m = ENTRY.matcher(cfg);
            if (m.matches()) {
                cfg = m.group(1);
                level = Float.parseFloat(m.group(4).replace(',', '.'));
                double from = (Long.parseLong(m.group(2)) - offsetMs) / 1000.0;
                double to = (Long.parseLong(m.group(3)) - offsetMs) / 1000.0;
                enable = String.format(Locale.US, "between(t,%.3f,%.3f)", from, to);
            }
            String filters = translate(cfg);
            if (filters.isEmpty() || level <= 0f) {
                continue;
            }
            n++;
            if (level >= 1f && enable == null) {
                graph.append('[').append(current).append(']').append(filters).append("[v").append(n).append("];");
            } else {
                // The original is the first blend input: outside the range blend passes it through,
                // inside it is mixed with the filtered frame at the entry's level.
                graph.append('[').append(current).append("]split[o").append(n).append("][i").append(n).append("];")
                        .append("[i").append(n).append(']').append(filters).append("[f").append(n).append("];")
                        .append("[o").append(n).append("][f").append(n).append("]blend=all_mode=normal:all_opacity=")
                        .append(String.format(Locale.US, "%.4f", 1f - Math.min(level, 1f)));
                if (enable != null) {
                    graph.append(":enable='").append(enable).append('\'');
                }
                graph.append("[v").append(n).append("];");
            }
            current = "v" + n;
        }
        return current;
    }

    /** The ffmpeg filters for the parts of one filter-engine config that have one. */
    private static String translate(String config) {
        List<String> filters = new ArrayList<>();
        for (String part : config.split("@")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].equals("curve")) {
                String curves = curves(part);
                if (!curves.isEmpty()) {
                    filters.add(curves);
                }
            } else if (words[0].equals("adjust") && words.length >= 3) {
                String value = words[2];
                switch (words[1]) {
                    case "saturation":
                        filters.add("eq=saturation=" + value);
                        break;
                    case "brightness":
                        filters.add("eq=brightness=" + value);
                        break;
                    case "contrast":
                        filters.add("eq=contrast=" + value);
                        break;
                    case "exposure":
                        filters.add("exposure=exposure=" + value);
                        break;
                    default:
                        break;
                }
            }
        }
        return String.join(",", filters);
    }

    /** "R(x, y)(x, y)G(...)B(...)RGB(...)" in 0..255 as an ffmpeg curves filter. */
    private static String curves(String part) {
        StringBuilder options = new StringBuilder();
        Matcher channel = CURVE.matcher(part);
        while (channel.find()) {
            TreeMap<Double, Double> points = new TreeMap<>();
            Matcher point = POINT.matcher(channel.group(2));
            while (point.find()) {
                points.put(unit(point.group(1)), unit(point.group(2)));
            }
            String name;
            switch (channel.group(1)) {
                case "R":
                    name = "r";
                    break;
                case "G":
                    name = "g";
                    break;
                case "B":
                    name = "b";
                    break;
                default:
                    name = "m";
                    break;
            }
            StringBuilder keys = new StringBuilder();
            for (java.util.Map.Entry<Double, Double> p : points.entrySet()) {
                if (keys.length() > 0) {
                    keys.append(' ');
                }
                keys.append(String.format(Locale.US, "%.4f/%.4f", p.getKey(), p.getValue()));
            }
            options.append(options.length() == 0 ? "curves=" : ":").append(name).append("='").append(keys).append('\'');
        }
        return options.toString();
    }

    private static double unit(String value) {
        return Math.max(0.0, Math.min(1.0, Double.parseDouble(value) / 255.0));
    }

    /** atempo takes 0.5..2 per stage here, so larger changes are chained. */
    private static String atempo(float speed) {
        List<String> stages = new ArrayList<>();
        double rest = speed;
        while (rest > 2.0) {
            stages.add("atempo=2.0");
            rest /= 2.0;
        }
        while (rest < 0.5) {
            stages.add("atempo=0.5");
            rest /= 0.5;
        }
        stages.add(String.format(Locale.US, "atempo=%.4f", rest));
        return String.join(",", stages);
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }
}
