// Stand-in for the native filter engine (JNI) of the app's camera/filter/encoder library, which
// can't be had here. Written from its callers: it keeps the image-loading callback the engine
// would ask for the LUT images its filter configs name.
package com.brirorio.shortvideo.nativePort;

import android.graphics.Bitmap;

/**
 * Entry of the native filter engine: the callback through which it loads filter images.
 */
public class BriroRioNativeLibrary {

    private static LoadImageCallback loadImageCallback;
    private static Object loadImageCallbackArg;

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bitmap, Object arg);
    }

    /** How a blend image is mixed over the frames; only the mode the callers pass is listed. */
    public enum TextureBlendMode {
        CGE_BLEND_ADDREV
    }

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        loadImageCallbackArg = arg;
    }
}
