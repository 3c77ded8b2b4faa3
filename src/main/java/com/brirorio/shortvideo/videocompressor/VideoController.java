package com.brirorio.shortvideo.videocompressor;

import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.ffmpeg.ExecuteBinaryResponseHandler;
import com.brirorio.shortvideo.ffmpeg.FFmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compresses a video before it is edited or uploaded: frames scaled down (to two thirds at
 * quality 1, to half otherwise), H.264 video and AAC audio, optionally only the startMs..endMs
 * range. The work is done by the app's ffmpeg on the calling thread, which it blocks; progress is
 * reported as a fraction from 0 to 1.
 */
public class VideoController {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    private static final VideoController INSTANCE = new VideoController();

    public static VideoController getInstance() {
        return INSTANCE;
    }

    public interface CompressProgressListener {
        void onProgress(float percent);
    }

    public boolean convertVideo(String sourcePath, String destinationPath, int quality, CompressProgressListener listener) {
        return convertVideo(sourcePath, destinationPath, quality, 0, -1, listener);
    }

    /**
     * A start of 0 keeps the beginning; an end not after the start keeps the rest of the video.
     */
    public boolean convertVideo(String sourcePath, String destinationPath, int quality, long startMs, long endMs,
                                final CompressProgressListener listener) {
        String factor = quality == 1 ? "2/3" : "1/2";
        List<String> cmd = new ArrayList<>();
        cmd.add("-y");
        if (startMs > 0) {
            cmd.add("-ss");
            cmd.add(seconds(startMs));
        }
        if (endMs > startMs) {
            cmd.add("-to");
            cmd.add(seconds(endMs));
        }
        cmd.add("-i");
        cmd.add(sourcePath);
        String[] encode = {"-vf", "scale=trunc(iw*" + factor + "/2)*2:trunc(ih*" + factor + "/2)*2",
                "-c:v", "libx264", "-preset", "veryfast", "-crf", "26", "-pix_fmt", "yuv420p",
                "-c:a", "aac", "-b:a", "128k", "-movflags", "+faststart", destinationPath};
        for (String arg : encode) {
            cmd.add(arg);
        }
        final long rangeMs = endMs > startMs ? endMs - startMs : 0;
        boolean ok = FFmpeg.getInstance(AppInstance.getAppContext()).executeSync(cmd.toArray(new String[0]),
                new ExecuteBinaryResponseHandler() {
                    private long totalMs = rangeMs;

                    @Override
                    public void onProgress(String line) {
                        Matcher duration = DURATION.matcher(line);
                        if (totalMs == 0 && duration.find()) {
                            totalMs = toMs(duration) - Math.max(startMs, 0);
                        }
                        Matcher time = TIME.matcher(line);
                        if (totalMs > 0 && time.find()) {
                            listener.onProgress(Math.min(1f, toMs(time) / (float) totalMs));
                        }
                    }
                });
        return ok && new File(destinationPath).length() > 0;
    }

    private static String seconds(long ms) {
        return String.format(java.util.Locale.US, "%.3f", ms / 1000.0);
    }

    private static long toMs(Matcher m) {
        return (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60) * 1000
                + (long) (Double.parseDouble(m.group(3)) * 1000);
    }
}
