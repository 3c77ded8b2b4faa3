package com.brirorio.shortvideo.record;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Small media made with Debian's ffmpeg, and what ffprobe reads from a file. */
final class Media {

    private Media() {
    }

    /** A test-pattern clip with a tone, of the given length in seconds and size ("160x120"). */
    static File video(File file, double seconds, String size) {
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=s=" + size + ":r=15:d=" + seconds,
                "-f", "lavfi", "-i", "sine=d=" + seconds, "-shortest", "-c:v", "libx264", "-preset", "ultrafast",
                "-pix_fmt", "yuv420p", "-c:a", "aac", file.getPath());
        return file;
    }

    /** duration (s), and for each stream its codec_type, width and height, as ffprobe names them. */
    static Map<String, String> probe(File file) {
        Map<String, String> facts = new HashMap<>();
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type,width,height",
                "-of", "default=nw=1", file.getPath())) {
            String[] pair = line.split("=", 2);
            if (pair.length == 2 && !"N/A".equals(pair[1])) {
                facts.merge(pair[0], pair[1], (a, b) -> a + "," + b);
            }
        }
        return facts;
    }

    static long durationMs(File file) {
        return Math.round(Double.parseDouble(probe(file).get("duration")) * 1000);
    }

    private static List<String> run(String... cmd) {
        try {
            Process process = new ProcessBuilder(Arrays.asList(cmd)).redirectErrorStream(true).start();
            List<String> lines = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException(cmd[0] + " failed: " + lines);
            }
            return lines;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
