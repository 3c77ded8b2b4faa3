package com.brirorio.shortvideo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the recorder's camera view in portrait 9:16 (the 720x1280 recording turned upright): the
 * largest 9:16 box that fits the space the parent offers.
 */
public class PortraitFrameLayout extends FrameLayout {

    private static final int RATIO_WIDTH = 9;
    private static final int RATIO_HEIGHT = 16;

    public PortraitFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width * RATIO_HEIGHT / RATIO_WIDTH;
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > availableHeight) {
            height = availableHeight;
            width = height * RATIO_WIDTH / RATIO_HEIGHT;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
