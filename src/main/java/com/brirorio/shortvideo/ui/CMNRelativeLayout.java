package com.brirorio.shortvideo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The RelativeLayout used as the root ({@code layoutMain}) of the Discover, My profile and
 * Notifications screens.
 */
public class CMNRelativeLayout extends RelativeLayout {

    public CMNRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
