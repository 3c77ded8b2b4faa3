// Stand-in for the video trimmer view (idv.luchafang:videotrimmer), written from the callers in
// editor/Edit{Effects,Filter,Speed,TextAndSticker}Activity.java, activities/AddVoiceOverActivity.java
// and videoTrimmer/TrimmerActivity.java.
package idv.luchafang.videotrimmer.data;

import java.io.Serializable;

/**
 * A saved trimmer state: the video, its min/max duration and the selected range (ms).
 * Serializable because it is kept in models that are cloned by serialization.
 */
public class TrimmerDraft implements Serializable {
    public final String path;
    public final long minDuration;
    public final long maxDuration;
    public final long startMillis;
    public final long endMillis;

    public TrimmerDraft(String path, long minDuration, long maxDuration, long startMillis, long endMillis) {
        this.path = path;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
