// Stand-in for GlideToast (com.github.jeevandeshmukh:GlideToastLib), written from the callers in
// utils/Utilities.java.
package com.jeevandeshmukh.glidetoastlib;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Styled toasts, shown here as plain android.widget.Toast with the message text.
 */
public class GlideToast {
    public static final int LENGTHTOOLONG = 1500;
    public static final int TOP = 1;
    public static final int BOTTOM = 3;
    public static final String FAILTOAST = "FAIL";

    /**
     * A toast of the message at the top or bottom of the screen; the style is not drawn.
     */
    public static class makeToast {
        private final Toast toast;

        public makeToast(Activity activity, String message, int duration, String style, int gravity) {
            toast = Toast.makeText(activity, message, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity((gravity == TOP ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

        public void show() {
            toast.show();
        }
    }
}
