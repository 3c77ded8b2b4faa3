package com.brirorio.shortvideo.gpuCodec;

import com.brirorio.shortvideo.common.TextureDrawer;

/**
 * Base drawer for YUV sources, holding the YUV to RGB conversion matrix.
 */

public class TextureDrawerCodec extends TextureDrawer {

    /**
     * Column-major mat3, since it is sent with transpose false: each row here holds the R, G, B
     * weights of Y, then U, then V.
     */
    static final float[] MATRIX_YUV2RGB = new float[]{
            1.0f,  1.0f,   1.0f,
            0.0f,  -0.18732f,  1.8556f,
            1.57481f,  -0.46813f,   0.0f,
    };
}
