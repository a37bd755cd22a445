/*
 * Answers the EGLImpl natives and EGL10 methods with fixed values, so EGL set-up succeeds without
 * a native library: one display (handle 1), one config (handle 10), and new handles for contexts
 * and surfaces from one shared counter. eglMakeCurrent records the display, draw, read and context
 * handles, and the getCurrent queries return them until reset clears them. Surface size queries
 * read surfaceWidth and surfaceHeight, and eglSwapBuffers hands the frame to ShadowGles20Device,
 * so a test sets the size before drawing and reads the result there.
 */
package com.torvirel.app.gl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * EGL10 as a plain stand-in device: one display, one RGBA8888/depth-16/stencil-8 ES2 config,
 * handles for contexts and surfaces, and success from every call. Window surfaces are
 * surfaceWidth x surfaceHeight; eglSwapBuffers shows what {@link ShadowGles20Device} drew. Needs {@link EglTestRunner},
 * which puts the EGL10 classes in the sandbox.
 */
@Implements(className = "com.google.android.gles_jni.EGLImpl", isInAndroidSdk = false)
public class ShadowEglImpl {
    /**
     * Volatile because a test may set the size on its own thread while EGL and GL calls run on
     * another; ShadowGles20Device reads the same fields to size its window buffers.
     */
    public static volatile int surfaceWidth = 480;
    public static volatile int surfaceHeight = 640;

    /**
     * Starts at 100 and only grows, so context and surface handles never equal the display handle
     * 1, the config handle 10, or the 0 that eglMakeCurrent records for a null object.
     */
    private static long nextHandle = 100;
    private static long currentDisplay, currentContext, currentDraw, currentRead;

    private static synchronized long handle() {
        return nextHandle++;
    }

    /**
     * Only the current handles are cleared; the handle counter and the surface size keep their
     * values, so a size one test set stays for later tests sharing these static fields.
     */
    @Resetter
    public static synchronized void reset() {
        currentDisplay = currentContext = currentDraw = currentRead = 0;
    }

    /**
     * The native class set-up becomes a no-op; none of the answers below read native state.
     */
    @Implementation
    protected static void _nativeClassInit() {}

    @Implementation
    protected long _eglGetDisplay(Object displayId) {
        return 1;
    }

    @Implementation
    protected boolean eglInitialize(EGLDisplay display, int[] version) {
        // EGL 1.4 is written only when the array has room for major and minor; a null or shorter
        // array is left alone and success is still returned.
        if (version != null && version.length >= 2) {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    @Implementation
    protected boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Implementation
    protected boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        // The requested attributes are ignored, so every request is answered with the one config,
        // whatever it asks for.
        return eglGetConfigs(display, configs, size, count);
    }

    @Implementation
    protected boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        int n = 1;
        if (configs != null) {
            // At most one config is written: size 0 or an empty array gives n 0, and with no array
            // n stays 1, so a count query reports the single config.
            n = Math.min(1, Math.min(size, configs.length));
            for (int i = 0; i < n; i++) {
                // The config class is loaded by name, reflectively, through the class loader of
                // this shadow, and built around handle 10 + i.
                configs[i] = ReflectionHelpers.callConstructor(
                        ReflectionHelpers.loadClass(ShadowEglImpl.class.getClassLoader(), "com.google.android.gles_jni.EGLConfigImpl")
                                .asSubclass(EGLConfig.class),
                        ClassParameter.from(long.class, 10L + i));
            }
        }
        if (count != null && count.length > 0) {
            count[0] = n;
        }
        return true;
    }

    @Implementation
    protected boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        // The same answer for any config, since only one exists; value must have at least one
        // element.
        value[0] = configAttrib(attribute);
        return true;
    }

    /**
     * Attributes of the single config; RED, GREEN and BLUE fall through to the ALPHA case and give
     * 8, and any attribute not listed reads 0.
     */
    static int configAttrib(int attribute) {
        switch (attribute) {
            case EGL10.EGL_BUFFER_SIZE: return 32;
            case EGL10.EGL_RED_SIZE:
            case EGL10.EGL_GREEN_SIZE:
            case EGL10.EGL_BLUE_SIZE:
            case EGL10.EGL_ALPHA_SIZE: return 8;
            case EGL10.EGL_DEPTH_SIZE: return 16;
            case EGL10.EGL_STENCIL_SIZE: return 8;
            case EGL10.EGL_CONFIG_CAVEAT: return EGL10.EGL_NONE;
            case EGL10.EGL_CONFIG_ID: return 1;
            case EGL10.EGL_NATIVE_RENDERABLE: return 1;
            case EGL10.EGL_NATIVE_VISUAL_ID: return 1; // PixelFormat.RGBA_8888
            case EGL10.EGL_SURFACE_TYPE: return 0x4 | 0x1; // EGL_WINDOW_BIT | EGL_PBUFFER_BIT
            case EGL10.EGL_RENDERABLE_TYPE: return 0x4; // EGL_OPENGL_ES2_BIT
            case EGL10.EGL_COLOR_BUFFER_TYPE: return EGL10.EGL_RGB_BUFFER;
            case EGL10.EGL_MAX_PBUFFER_WIDTH:
            case EGL10.EGL_MAX_PBUFFER_HEIGHT: return 4096;
            default: return 0;
        }
    }

    @Implementation
    protected long _eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        // Every context gets a new handle; sharing and attributes are not recorded.
        return handle();
    }

    @Implementation
    protected boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Implementation
    protected boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        // Only the client version is answered, as 2; every other attribute reads 0.
        value[0] = attribute == 0x3098 /* EGL_CONTEXT_CLIENT_VERSION */ ? 2 : 0;
        return true;
    }

    /**
     * Any window object is taken: under Robolectric a SurfaceView's holder hands out no Surface
     * (getSurface() is null), on which the real method throws UnsupportedOperationException.
     */
    @Implementation
    protected EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        // The EGLSurfaceImpl is built reflectively around a new handle from the same counter as
        // contexts; no per-surface size is kept.
        return ReflectionHelpers.callConstructor(
                ReflectionHelpers.loadClass(ShadowEglImpl.class.getClassLoader(), "com.google.android.gles_jni.EGLSurfaceImpl")
                        .asSubclass(EGLSurface.class),
                ClassParameter.from(long.class, handle()));
    }

    @Implementation
    protected long _eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        return handle();
    }

    @Implementation
    protected long _eglCreateWindowSurfaceTexture(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        return handle();
    }

    @Implementation
    protected long _eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return handle();
    }

    @Implementation
    protected void _eglCreatePixmapSurface(EGLSurface surface, EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        // This native fills the surface object passed in instead of returning a handle, so the new
        // handle is written into its mEGLSurface field.
        ReflectionHelpers.setField(surface, "mEGLSurface", handle());
    }

    @Implementation
    protected boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Implementation
    protected boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        // Every surface reports the current surfaceWidth x surfaceHeight, 480 x 640 unless a test
        // changed it; every other attribute reads 0.
        value[0] = attribute == EGL10.EGL_WIDTH ? surfaceWidth : attribute == EGL10.EGL_HEIGHT ? surfaceHeight : 0;
        return true;
    }

    @Implementation
    protected synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        // Each handle is read from the object's private field, and a null object counts as 0; the
        // four values stay until the next call or reset and answer the getCurrent queries below.
        currentDisplay = display == null ? 0 : (Long) ReflectionHelpers.getField(display, "mEGLDisplay");
        currentDraw = draw == null ? 0 : (Long) ReflectionHelpers.getField(draw, "mEGLSurface");
        currentRead = read == null ? 0 : (Long) ReflectionHelpers.getField(read, "mEGLSurface");
        currentContext = context == null ? 0 : (Long) ReflectionHelpers.getField(context, "mEGLContext");
        return true;
    }

    @Implementation
    protected long _eglGetCurrentContext() {
        return currentContext;
    }

    @Implementation
    protected long _eglGetCurrentDisplay() {
        return currentDisplay;
    }

    @Implementation
    protected long _eglGetCurrentSurface(int readdraw) {
        // Any value other than EGL_READ, EGL_DRAW included, gives the draw surface.
        return readdraw == EGL10.EGL_READ ? currentRead : currentDraw;
    }

    /** Shows the GL device's window buffer (see {@link ShadowGles20Device#shownFrame}). */
    @Implementation
    protected boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        // The surface argument is ignored: whichever surface is passed, the GL device's single
        // window buffer is shown.
        ShadowGles20Device.swapBuffers();
        return true;
    }

    @Implementation
    protected boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        return true;
    }

    @Implementation
    protected int eglGetError() {
        // No error is ever reported, matching the success every other method returns.
        return EGL10.EGL_SUCCESS;
    }

    @Implementation
    protected String eglQueryString(EGLDisplay display, int name) {
        switch (name) {
            case EGL10.EGL_VENDOR: return "Robolectric";
            case EGL10.EGL_VERSION: return "1.4 stand-in";
            case EGL10.EGL_EXTENSIONS: return "";
            default: return "OpenGL_ES";
        }
    }

    @Implementation
    protected boolean eglReleaseThread() {
        return true;
    }

    @Implementation
    protected boolean eglWaitGL() {
        return true;
    }

    @Implementation
    protected boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }

    @Implementation
    protected static int getInitCount(EGLDisplay display) {
        return 1;
    }
}
