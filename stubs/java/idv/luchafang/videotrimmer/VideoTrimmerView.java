// Stand-in for the video trimmer view (idv.luchafang:videotrimmer), written from the callers in
// editor/Edit{Effects,Filter,Speed,TextAndSticker}Activity.java, activities/AddVoiceOverActivity.java
// and videoTrimmer/TrimmerActivity.java.
package idv.luchafang.videotrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import idv.luchafang.videotrimmer.data.TrimmerDraft;

/**
 * Holds a video, its min/max duration and the selected range, shown as a text label. When shown
 * (or restored) it selects the whole video up to the max duration, reads the video's length with
 * MediaMetadataRetriever, and reports that range to the listener. There are no frames or handles
 * to drag.
 */
public class VideoTrimmerView extends ConstraintLayout {
    private final TextView rangeLabel;
    private File video;
    private long minDuration;
    private long maxDuration;
    private long startMillis;
    private long endMillis;
    private OnSelectedRangeChangedListener listener;

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rangeLabel = new TextView(context);
        addView(rangeLabel);
    }

    public VideoTrimmerView setVideo(File video) {
        this.video = video;
        return this;
    }

    public VideoTrimmerView setMaxDuration(long millis) {
        this.maxDuration = millis;
        return this;
    }

    public VideoTrimmerView setMinDuration(long millis) {
        this.minDuration = millis;
        return this;
    }

    /**
     * Accepted; there are no frames or handles here.
     */
    public VideoTrimmerView setFrameCountInWindow(int count) {
        return this;
    }

    public VideoTrimmerView setExtraDragSpace(float space) {
        return this;
    }

    public VideoTrimmerView setOnSelectedRangeChangedListener(OnSelectedRangeChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Selects from the start to the video's end, or to the max duration when the video is longer
     * (or its length can't be read), and reports it.
     */
    public void show() {
        long duration = readDuration();
        long end = duration > 0 && (maxDuration <= 0 || duration < maxDuration) ? duration : maxDuration;
        select(0, end);
    }

    public TrimmerDraft getTrimmerDraft() {
        return new TrimmerDraft(video == null ? null : video.getPath(), minDuration, maxDuration, startMillis, endMillis);
    }

    /**
     * Back to the draft's video, durations and range, which is reported.
     */
    public void restoreTrimmer(TrimmerDraft draft) {
        video = draft.path == null ? null : new File(draft.path);
        minDuration = draft.minDuration;
        maxDuration = draft.maxDuration;
        select(draft.startMillis, draft.endMillis);
    }

    /**
     * The video's length in ms, or 0 when it can't be read.
     */
    private long readDuration() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sets the range and reports it once the view has been laid out (on the UI thread).
     */
    private void select(long start, long end) {
        startMillis = start;
        endMillis = end;
        rangeLabel.setText(String.format(Locale.US, "%.1f s - %.1f s", start / 1000f, end / 1000f));
        post(() -> {
            if (listener != null) {
                listener.onSelectRange(start, end);
                listener.onSelectRangeEnd(start, end);
            }
        });
    }

    public interface OnSelectedRangeChangedListener {
        void onSelectRangeStart();

        void onSelectRange(long startMillis, long endMillis);

        void onSelectRangeEnd(long startMillis, long endMillis);
    }
}
