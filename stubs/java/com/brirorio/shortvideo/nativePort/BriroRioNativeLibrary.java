// Stand-in for the native filter engine (JNI) of the app's camera/filter/encoder library, which
// can't be had here. Written from its callers. The engine would call the image-loading callback
// for the LUT images its filter configs name; there is no engine here, so it is never called.
package com.brirorio.shortvideo.nativePort;

import android.graphics.Bitmap;

/**
 * Entry of the native filter engine: the callback through which it loads filter images.
 */
public class BriroRioNativeLibrary {

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bitmap, Object arg);
    }

    /** How a blend image is mixed over the frames; only the mode the callers pass is listed. */
    public enum TextureBlendMode {
        CGE_BLEND_ADDREV
    }

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
    }
}
