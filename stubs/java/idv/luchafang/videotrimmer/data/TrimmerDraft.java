// Stand-in for the video trimmer view (idv.luchafang:videotrimmer), written from the callers in
// editor/Edit{Effects,Filter,Speed,TextAndSticker}Activity.java, activities/AddVoiceOverActivity.java
// and videoTrimmer/TrimmerActivity.java.
package idv.luchafang.videotrimmer.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A saved trimmer state: the video, its min/max duration and the selected range (ms). Also
 * Serializable because it is kept in models that are cloned by serialization.
 */
public class TrimmerDraft implements Parcelable, Serializable {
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(minDuration);
        dest.writeLong(maxDuration);
        dest.writeLong(startMillis);
        dest.writeLong(endMillis);
    }

    public static final Creator<TrimmerDraft> CREATOR = new Creator<TrimmerDraft>() {
        @Override
        public TrimmerDraft createFromParcel(Parcel in) {
            return new TrimmerDraft(in.readString(), in.readLong(), in.readLong(), in.readLong(), in.readLong());
        }

        @Override
        public TrimmerDraft[] newArray(int size) {
            return new TrimmerDraft[size];
        }
    };
}
