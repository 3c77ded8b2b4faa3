// Stand-in for SpinKit (com.github.ybq:Android-SpinKit), written from the bindings
// databinding/{Loader,FragmentAudioGridVideos,SingleItemSoundLayout}Binding.java.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A loading spinner: a plain indeterminate ProgressBar.
 */
public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
