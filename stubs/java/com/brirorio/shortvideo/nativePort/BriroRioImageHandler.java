// Stand-in for the native still-image filter of the app's camera/filter/encoder library, which
// can't be had here. Written from its caller (filter thumbnails in AppInstance): rendering the
// filter config is the native library's work, so the result is a copy of the input image.
package com.brirorio.shortvideo.nativePort;

import android.graphics.Bitmap;

/**
 * Applies a filter config to a bitmap.
 */
public class BriroRioImageHandler {

    private Bitmap source;
    private Bitmap result;
    public boolean initWithBitmap(Bitmap bitmap) {
        source = bitmap;
        return bitmap != null;
    }

    public void setFilterWithConfig(String config) {
    }

    /** Produces the result: the input image, unfiltered, as a new bitmap. */
    public void processFilters() {
        result = source.copy(Bitmap.Config.ARGB_8888, true);
    }

    public Bitmap getResultBitmap() {
        return result;
    }
}
