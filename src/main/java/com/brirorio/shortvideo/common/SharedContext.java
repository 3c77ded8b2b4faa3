/*
 * Sets up an EGL display, an OpenGL ES 2 context and a 64 by 64 pbuffer surface in create, keeps
 * the three handles, and binds them to a thread on makeCurrent so later GL calls there render into
 * the pbuffer. release first unbinds whatever context is current on the calling thread, then
 * destroys the surface and the context.
 */
package com.brirorio.shortvideo.common;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An off-screen OpenGL ES 2 context with a small pbuffer surface, for GL work on a thread that
 * has no view (e.g. rendering filter thumbnails).
 */
public class SharedContext {

    private static final int PBUFFER_SIZE = 64;

    private final EGLDisplay mDisplay;
    private final EGLContext mContext;
    private final EGLSurface mSurface;

    private SharedContext(EGLDisplay display, EGLContext context, EGLSurface surface) {
        mDisplay = display;
        mContext = context;
        mSurface = surface;
    }

    public static SharedContext create() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one config that has 8-bit RGBA, can back a pbuffer and renders ES 2.
        // The first match is used for both the context and the surface, which have to share a
        // config to be made current together.
        EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0);
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // EGL_NO_CONTEXT as the share context means no textures or buffers are shared with any
        // other context.
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, PBUFFER_SIZE, EGL14.EGL_HEIGHT, PBUFFER_SIZE, EGL14.EGL_NONE};
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttribs, 0);
        return new SharedContext(display, context, surface);
    }

    /** Makes this context and its pbuffer current on the calling thread. */
    public void makeCurrent() {
        EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
    }

    public void release() {
        EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(mDisplay, mSurface);
        EGL14.eglDestroyContext(mDisplay, mContext);
    }
}
