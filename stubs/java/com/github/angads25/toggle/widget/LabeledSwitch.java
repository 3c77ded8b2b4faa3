// Stand-in for LabeledSwitch (com.github.Angads25:android-toggle), written from the binding
// databinding/FragmentCreatePostBinding.java and its caller fragments/CreatePostFragment.java.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An on/off switch labelled with its state; off at first, a click toggles it.
 */
public class LabeledSwitch extends TextView {
    private boolean on;

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOn(false);
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        setText(on ? "ON" : "OFF");
    }

    @Override
    public boolean performClick() {
        setOn(!on);
        return super.performClick();
    }
}
