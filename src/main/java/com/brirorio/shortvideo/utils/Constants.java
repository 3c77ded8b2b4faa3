/*
 * Holds app-wide duration limits in milliseconds, default tag colors as packed ARGB ints, and
 * enums that pair video and suspicion categories with fixed integer codes.
 */
package com.brirorio.shortvideo.utils;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public interface Constants {
    /**
     * Interface fields are implicitly final, so this is set once at interface initialization: 25
     * seconds gives 25000 ms.
     */
    public static long MAX_VIDEO_TIME = initMaxVideoTime();

    static long initMaxVideoTime() {
        ArrayList<Long> list = new ArrayList<>();
        return TimeUnit.SECONDS.toMillis(25);
    }

    /**
     * 30000 ms, longer than the 25000 ms video limit above.
     */
    public static long MAX_VIDEO_RECORD_TIME = TimeUnit.SECONDS.toMillis(30);
    /**
     * Five minutes, i.e. 300000 ms.
     */
    public static long MAX_FULL_AUDIO_TIME = TimeUnit.MINUTES.toMillis(5);
    public static long MIN_VIDEO_TIME = TimeUnit.SECONDS.toMillis(7);

    int DEFAULT_TAG_LAYOUT_COLOR = Color.parseColor("#AED374");
    int DEFAULT_TAG_LAYOUT_COLOR_PRESS = Color.parseColor("#88363636");
    int DEFAULT_TAG_TEXT_COLOR = Color.parseColor("#ffffff");
    int DEFAULT_TAG_DELETE_INDICATOR_COLOR = Color.parseColor("#ffffff");
    int DEFAULT_TAG_LAYOUT_BORDER_COLOR = Color.parseColor("#ffffff");

    /**
     * Codes are explicit, not ordinals: TYPE_PUBLIC is 0 though declared second, and removed or
     * suspicious videos get negative codes.
     */
    public enum VideoType {
        TYPE_PRIVATE(1),
        TYPE_PUBLIC(0),
        TYPE_DRAFT(2),
        TYPE_REMOVED(-1),
        TYPE_CREATION(3),
        TYPE_QUEUED(4),
        TYPE_SUSPICIOUS(-2);

        int type;

        VideoType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public enum SuspicionType {
        TYPE_PORN(1);

        int type;

        SuspicionType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

}
