/*
 * Callbacks for a range seek bar's creation, seek start, ongoing seek and seek stop; each passes
 * the bar, an index and a float value.
 */
package com.brirorio.shortvideo.videoTrimmer.interfaces;

import com.brirorio.shortvideo.videoTrimmer.view.OptiRangeSeekBarView;

public interface OptiOnRangeSeekBarListener {
    void onCreate(OptiRangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(OptiRangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(OptiRangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(OptiRangeSeekBarView rangeSeekBarView, int index, float value);
}
