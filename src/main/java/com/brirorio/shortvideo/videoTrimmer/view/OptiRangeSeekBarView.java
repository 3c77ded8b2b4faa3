package com.brirorio.shortvideo.videoTrimmer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The trimmer's range seek bar view; {@link
 * com.brirorio.shortvideo.videoTrimmer.interfaces.OptiOnRangeSeekBarListener} reports its events
 * with it. The trimmer screen itself uses the library's VideoTrimmerView, so nothing lays this
 * view out or drives it.
 */
public class OptiRangeSeekBarView extends View {

    public OptiRangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
