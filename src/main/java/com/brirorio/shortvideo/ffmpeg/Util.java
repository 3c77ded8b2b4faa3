/*
 * Reports whether the app was built debuggable.
 */
package com.brirorio.shortvideo.ffmpeg;

import android.content.Context;
import android.content.pm.ApplicationInfo;

class Util {
    static boolean isDebug(Context context) {
        // Tests the FLAG_DEBUGGABLE bit in the application's info flags; any nonzero result after
        // masking means debuggable.
        return (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
