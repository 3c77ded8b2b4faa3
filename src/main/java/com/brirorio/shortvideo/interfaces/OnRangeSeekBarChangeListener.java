/*
 * Callbacks from OptiCustomRangeSeekBar for creation and for the start, progress and stop of a
 * seek.
 */
package com.brirorio.shortvideo.interfaces;

import com.brirorio.shortvideo.utils.OptiCustomRangeSeekBar;

public interface OnRangeSeekBarChangeListener {
    // ON CREATE
    void onCreate(OptiCustomRangeSeekBar optiCustomRangeSeekBar, int index, float value);

    // ON SEEK
    void onSeek(OptiCustomRangeSeekBar optiCustomRangeSeekBar, int index, float value);

    // ON SEEK START
    void onSeekStart(OptiCustomRangeSeekBar optiCustomRangeSeekBar, int index, float value);

    /**
     * Each callback passes the seek bar, an index and a float value.
     */
    void onSeekStop(OptiCustomRangeSeekBar rangeSeekBarView, int index, float value);
}
