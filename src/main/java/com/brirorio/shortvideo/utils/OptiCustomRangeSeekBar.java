package com.brirorio.shortvideo.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The range seek bar view of the legacy trimmer; {@link
 * com.brirorio.shortvideo.interfaces.OnRangeSeekBarChangeListener} reports its events with it.
 * Nothing in the app lays it out or drives it.
 */
public class OptiCustomRangeSeekBar extends View {

    public OptiCustomRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
