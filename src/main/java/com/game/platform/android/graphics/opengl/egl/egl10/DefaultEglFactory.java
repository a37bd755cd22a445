/*
 * Adapts the EGL10 API to NodeTemplate. Each override unwraps its node arguments with getWrapped,
 * makes one EGL10 call and wraps any returned handle with wrapState, wrapTarget, wrapContext or
 * wrapElements. createContext gets the display, verifyIndices initializes it, and verifyIndexed
 * and verifyWrapped choose or list configs. resolveState and resolveTarget create a context and a
 * window surface, verifyNodes makes them current and checkTarget swaps buffers. bindState,
 * verifyTarget and bind destroy the context, destroy the surface and terminate the display.
 */
package com.game.platform.android.graphics.opengl.egl.egl10;

import com.game.platform.impl.graphics.g3d.gles.NodeTemplate;
import com.game.platform.impl.graphics.g3d.gles.ElementNode;
import com.game.platform.impl.graphics.g3d.gles.StateNode;
import com.game.platform.impl.graphics.g3d.gles.ContextNode;
import com.game.platform.impl.graphics.g3d.gles.TargetNode;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class DefaultEglFactory extends NodeTemplate {
    public DefaultEglFactory() {
        // Obtains the platform EGL10 implementation through EGLContext.getEGL().
        this((EGL10) EGLContext.getEGL());
    }

    public DefaultEglFactory(EGL10 eGL10) {
        // Passes the EGL object and a fixed attribute list to NodeTemplate.
        super(eGL10, new int[]{12325, 16, 12344});
    }

    @Override
    public StateNode resolveState(ContextNode eglDisplay, ElementNode eglConfig, StateNode eglContext,
            int[] iArr) {
        return wrapState(egl().eglCreateContext((EGLDisplay) eglDisplay.getWrapped(), (EGLConfig) eglConfig.getWrapped(),
                (EGLContext) eglContext.getWrapped(), iArr));
    }

    @Override
    public TargetNode resolveTarget(ContextNode eglDisplay, ElementNode eglConfig, Object nativeWindow,
            int[] attrib_list) {
        return wrapTarget(egl().eglCreateWindowSurface((EGLDisplay) eglDisplay.getWrapped(), (EGLConfig) eglConfig.getWrapped(),
                nativeWindow, attrib_list));
    }

    @Override
    public void bind(ContextNode eglDisplay) {
        egl().eglTerminate((EGLDisplay) eglDisplay.getWrapped());
    }

    @Override
    public void bindState(ContextNode eglDisplay, StateNode eglContext) {
        egl().eglDestroyContext((EGLDisplay) eglDisplay.getWrapped(), (EGLContext) eglContext.getWrapped());
    }

    @Override
    public boolean verifyTarget(ContextNode eglDisplay, TargetNode eglSurface) {
        return egl().eglDestroySurface((EGLDisplay) eglDisplay.getWrapped(), (EGLSurface) eglSurface.getWrapped());
    }

    @Override
    public boolean verifyNodes(ContextNode eglDisplay, TargetNode eglDrawSurface, TargetNode eglReadSurface,
            StateNode eglContext) {
        return egl().eglMakeCurrent((EGLDisplay) eglDisplay.getWrapped(), (EGLSurface) eglDrawSurface.getWrapped(), (EGLSurface) eglReadSurface.getWrapped(), (EGLContext) eglContext.getWrapped());
    }

    @Override
    public boolean verifyIndices(ContextNode eglDisplay, int[] iArr) {
        return egl().eglInitialize((EGLDisplay) eglDisplay.getWrapped(), iArr);
    }

    @Override
    public boolean verifyIndexed(ContextNode eglDisplay, int[] attrib_list, ElementNode[] configs, int i, int[] numArr) {
        // For a count of 0 the config array is null, so EGL only reports the number of matching
        // configs in numArr[0].
        EGLConfig[] wrapped = newConfigArray(i);
        boolean eglChooseConfig = egl().eglChooseConfig((EGLDisplay) eglDisplay.getWrapped(), attrib_list, wrapped, i, numArr);
        // A null configs array means the caller only wants the count; otherwise the first
        // numArr[0] results are wrapped into it.
        if (configs != null) {
            wrapElements(configs, wrapped, numArr[0]);
        }
        return eglChooseConfig;
    }

    @Override
    public boolean verifyWrapped(ContextNode eglDisplay, ElementNode[] configs, int i, int[] numArr) {
        EGLConfig[] wrapped = newConfigArray(i);
        boolean eglGetConfigs = egl().eglGetConfigs((EGLDisplay) eglDisplay.getWrapped(), wrapped, i, numArr);
        if (configs != null) {
            wrapElements(configs, wrapped, numArr[0]);
        }
        return eglGetConfigs;
    }

    /**
     * Returning null for 0 lets both config queries serve as count-only calls.
     */
    protected EGLConfig[] newConfigArray(int i) {
        return i == 0 ? null : new EGLConfig[i];
    }

    @Override
    public boolean checkTarget(ContextNode eglDisplay, TargetNode eglSurface) {
        return egl().eglSwapBuffers((EGLDisplay) eglDisplay.getWrapped(), (EGLSurface) eglSurface.getWrapped());
    }

    @Override
    public ContextNode createContext() {
        // Opens the default display.
        return wrapContext(egl().eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY));
    }

    @Override
    protected StateNode createDefaultState() {
        // The default state and target wrap EGL's no-context and no-surface values.
        return wrapState(EGL10.EGL_NO_CONTEXT);
    }

    @Override
    protected TargetNode createDefaultTarget() {
        return wrapTarget(EGL10.EGL_NO_SURFACE);
    }

    /**
     * Every override reaches EGL through this cast of the wrapped object.
     */
    public final EGL10 egl() {
        return (EGL10) getWrapped();
    }
}
