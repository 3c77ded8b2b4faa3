/*
 * Compiles and links a shader pair into a GL program and uploads a full-screen quad into a static
 * vertex buffer. Both are kept in protected fields for subclasses to draw with. All of it needs a
 * current GL context on the calling thread.
 */
package com.brirorio.shortvideo.common;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of the GL quad drawers: builds the program from a vertex and a fragment shader and a
 * vertex buffer holding the full-screen quad (four 2D corners, drawn as a triangle fan). The
 * vertex shader takes the corner as attribute "vPosition", bound to location 0.
 */
public class TextureDrawer {

    private static final float[] VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f};

    protected Program mProgram;
    protected int mVertBuffer;

    protected boolean init(String vsh, String fsh) {
        mProgram = new Program();
        // Bound before mProgram.init links the program, since attribute bindings only take effect
        // at link time.
        mProgram.bindAttribLocation("vPosition", 0);
        // On a compile or link failure, the program and any compiled shaders are deleted and no
        // vertex buffer is made.
        if (!mProgram.init(vsh, fsh)) {
            mProgram.release();
            mProgram = null;
            return false;
        }
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        mVertBuffer = buffers[0];
        // A direct buffer in native byte order, as GL reads it: 8 floats times 4 bytes gives 32
        // bytes. position(0) rewinds after put so that the upload starts at the first float.
        FloatBuffer vertices = ByteBuffer.allocateDirect(VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(VERTICES).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertBuffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, VERTICES.length * 4, vertices, GLES20.GL_STATIC_DRAW);
        return true;
    }

    /**
     * A linked GL program with its two shaders.
     */
    protected static class Program {
        private final int mProgramID;
        private int mVertexShader;
        private int mFragmentShader;

        Program() {
            mProgramID = GLES20.glCreateProgram();
        }

        void bindAttribLocation(String name, int index) {
            GLES20.glBindAttribLocation(mProgramID, index, name);
        }

        /**
         * Returns false when either shader fails to compile, which leaves that id 0, or when
         * linking fails. The shaders are attached only if both compiled.
         */
        boolean init(String vsh, String fsh) {
            mVertexShader = compile(GLES20.GL_VERTEX_SHADER, vsh);
            mFragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fsh);
            if (mVertexShader == 0 || mFragmentShader == 0) {
                return false;
            }
            GLES20.glAttachShader(mProgramID, mVertexShader);
            GLES20.glAttachShader(mProgramID, mFragmentShader);
            GLES20.glLinkProgram(mProgramID);
            int[] status = new int[1];
            GLES20.glGetProgramiv(mProgramID, GLES20.GL_LINK_STATUS, status, 0);
            return status[0] == GLES20.GL_TRUE;
        }

        /**
         * Returns the shader id, or 0 after deleting the shader when compilation fails. 0 is never
         * a valid GL shader name, so callers use it to mark failure.
         */
        private static int compile(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteShader(shader);
                return 0;
            }
            return shader;
        }

        public void bind() {
            GLES20.glUseProgram(mProgramID);
        }

        /**
         * Looks up the uniform location on every call. The program has to be bound with bind
         * first, as glUniform writes to the program in use.
         */
        public void sendUniformi(String name, int x) {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgramID, name), x);
        }

        public void sendUniformMat3(String name, int count, boolean transpose, float[] matrix) {
            GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(mProgramID, name), count, transpose, matrix, 0);
        }

        void release() {
            if (mVertexShader != 0) {
                GLES20.glDeleteShader(mVertexShader);
            }
            if (mFragmentShader != 0) {
                GLES20.glDeleteShader(mFragmentShader);
            }
            GLES20.glDeleteProgram(mProgramID);
        }
    }
}
