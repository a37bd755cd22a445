package com.game.platform.android.graphics.opengl.egl.egl10;

import com.game.platform.impl.graphics.g3d.gles.NodeTemplate;
import com.game.platform.impl.graphics.g3d.gles.ObjectNodeA;
import com.game.platform.impl.graphics.g3d.gles.ObjectNodeB;
import com.game.platform.impl.graphics.g3d.gles.ObjectNodeC;
import com.game.platform.impl.graphics.g3d.gles.ObjectNodeD;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Adapts the EGL10 binding to the NodeTemplate wrapper API; every method unwraps its node
 * arguments to the matching EGL10 type and wraps returned handles again.
 */
public class DefaultEglFactory extends NodeTemplate {
    public DefaultEglFactory() {
        this((EGL10) EGLContext.getEGL());
    }

    public DefaultEglFactory(EGL10 eGL10) {
        // Attribute list is a key/value pair terminated by 12344; the single pair is passed to the
        // base class as its default list.
        super(eGL10, new int[]{12325, 16, 12344});
    }

    /**
     * A null-context wrapper must still be passed for no sharing, since getWrapped is called on
     * every argument.
     */
    @Override
    public ObjectNodeB createContext(ObjectNodeC eglDisplay, ObjectNodeA eglConfig, ObjectNodeB eglContext,
            int[] iArr) {
        return wrapB(egl().eglCreateContext((EGLDisplay) eglDisplay.getWrapped(), (EGLConfig) eglConfig.getWrapped(),
                (EGLContext) eglContext.getWrapped(), iArr));
    }

    @Override
    public ObjectNodeD createWindowSurface(ObjectNodeC eglDisplay, ObjectNodeA eglConfig, Object nativeWindow,
            int[] attrib_list) {
        return wrapD(egl().eglCreateWindowSurface((EGLDisplay) eglDisplay.getWrapped(), (EGLConfig) eglConfig.getWrapped(),
                nativeWindow, attrib_list));
    }

    @Override
    public void terminate(ObjectNodeC eglDisplay) {
        egl().eglTerminate((EGLDisplay) eglDisplay.getWrapped());
    }

    @Override
    public void destroyContext(ObjectNodeC eglDisplay, ObjectNodeB eglContext) {
        egl().eglDestroyContext((EGLDisplay) eglDisplay.getWrapped(), (EGLContext) eglContext.getWrapped());
    }

    @Override
    public boolean destroySurface(ObjectNodeC eglDisplay, ObjectNodeD eglSurface) {
        return egl().eglDestroySurface((EGLDisplay) eglDisplay.getWrapped(), (EGLSurface) eglSurface.getWrapped());
    }

    @Override
    public boolean makeCurrent(ObjectNodeC eglDisplay, ObjectNodeD eglDrawSurface, ObjectNodeD eglReadSurface,
            ObjectNodeB eglContext) {
        return egl().eglMakeCurrent((EGLDisplay) eglDisplay.getWrapped(), (EGLSurface) eglDrawSurface.getWrapped(), (EGLSurface) eglReadSurface.getWrapped(), (EGLContext) eglContext.getWrapped());
    }

    @Override
    public boolean initialize(ObjectNodeC eglDisplay, int[] iArr) {
        return egl().eglInitialize((EGLDisplay) eglDisplay.getWrapped(), iArr);
    }

    /**
     * The EGL array is sized by the requested count i; on success numArr[0] holds how many entries
     * were filled, and only those are copied back.
     */
    @Override
    public boolean chooseConfig(ObjectNodeC eglDisplay, int[] attrib_list, ObjectNodeA[] configs, int i, int[] numArr) {
        EGLConfig[] wrapped = newConfigArray(i);
        boolean eglChooseConfig = egl().eglChooseConfig((EGLDisplay) eglDisplay.getWrapped(), attrib_list, wrapped, i, numArr);
        // A null configs array only queries the count, so numArr is read just when copying is
        // needed.
        if (configs != null) {
            copyConfigs(configs, wrapped, numArr[0]);
        }
        return eglChooseConfig;
    }

    @Override
    public boolean getConfigs(ObjectNodeC eglDisplay, ObjectNodeA[] configs, int i, int[] numArr) {
        EGLConfig[] wrapped = newConfigArray(i);
        boolean eglGetConfigs = egl().eglGetConfigs((EGLDisplay) eglDisplay.getWrapped(), wrapped, i, numArr);
        if (configs != null) {
            copyConfigs(configs, wrapped, numArr[0]);
        }
        return eglGetConfigs;
    }

    /**
     * A count of zero yields null rather than an empty array, which is how a count-only query is
     * passed to EGL.
     */
    protected EGLConfig[] newConfigArray(int i) {
        return i == 0 ? null : new EGLConfig[i];
    }

    @Override
    public boolean swapBuffers(ObjectNodeC eglDisplay, ObjectNodeD eglSurface) {
        return egl().eglSwapBuffers((EGLDisplay) eglDisplay.getWrapped(), (EGLSurface) eglSurface.getWrapped());
    }

    @Override
    public ObjectNodeC getDisplay() {
        return wrapC(egl().eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY));
    }

    /**
     * Default wrappers hold the EGL10 "no context" and "no surface" constants, used when releasing
     * the current binding.
     */
    @Override
    protected ObjectNodeB createDefaultContext() {
        return wrapB(EGL10.EGL_NO_CONTEXT);
    }

    @Override
    protected ObjectNodeD createDefaultSurface() {
        return wrapD(EGL10.EGL_NO_SURFACE);
    }

    /**
     * The wrapped object given to the base constructor is the EGL10 instance; this cast relies on
     * that.
     */
    public final EGL10 egl() {
        return (EGL10) getWrapped();
    }
}
