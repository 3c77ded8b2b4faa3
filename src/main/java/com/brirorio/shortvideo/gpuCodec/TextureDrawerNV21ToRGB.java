/*
 * Sets up a shader program for YUV textures: init points the textureUV sampler at texture unit 1
 * and loads the shared conversion matrix, then drawTextures draws a four-vertex triangle fan from
 * mVertBuffer, two floats per vertex at attribute 0.
 */
package com.brirorio.shortvideo.gpuCodec;

import android.opengl.GLES20;

public class TextureDrawerNV21ToRGB extends TextureDrawerCodec {

    @Override
    protected boolean init(String vsh, String fsh) {
        if (!super.init(vsh, fsh)) return false;
        mProgram.bind();
        mProgram.sendUniformi("textureUV", 1);

        mProgram.sendUniformMat3("colorConversion", 1, false, MATRIX_YUV2RGB);
        return true;
    }

    public void drawTextures() {
        mProgram.bind();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertBuffer);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
    }
}
