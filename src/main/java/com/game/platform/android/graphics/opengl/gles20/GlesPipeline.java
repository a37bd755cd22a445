/*
 * Supplies the Android pieces that ColoredGlRenderer builds on. The fixed attribute lists go to
 * the base constructor, createFactory gives the EGL10 factory, createContext the GLES20 call
 * adapter, and createTween the view and its layer. The Android Context is kept for creating that
 * view, which receives this pipeline as its RenderContext.
 */
package com.game.platform.android.graphics.opengl.gles20;

import android.content.Context;

import com.b.e.al.input.InputManager;
import com.b.e.engine.GameEngine;
import com.b.e.view.Layer;
import com.b.e.view.Listener;
import com.engine.backend.graphics.opengl.gles.render.shader.ColoredGlRenderer;
import com.engine.backend.graphics.opengl.gles.render.shader.GlApi;
import com.game.platform.android.graphics.opengl.egl.egl10.DefaultEglFactory;
import com.game.platform.android.input.AndroidInputHandler;
import com.game.platform.impl.graphics.g3d.gles.NodeTemplate;
import com.game.platform.view.canvas.ViewSurface;

/**
 * The OpenGL ES 2.0 render pipeline on Android: EGL through EGL10, GL through GLES20, drawn into a
 * GlSurfaceView.
 */
public class GlesPipeline extends ColoredGlRenderer {
    /**
     * EGL config: ES 2 renderable with a 16-bit depth buffer (EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
     * EGL_DEPTH_SIZE, 16, EGL_NONE).
     */
    private static final int[] CONFIG_ATTRIBUTES = {12352, 4, 12325, 16, 12344};

    /** EGL context: client version 2 (EGL_CONTEXT_CLIENT_VERSION, 2, EGL_NONE). */
    private static final int[] CONTEXT_ATTRIBUTES = {12440, 2, 12344};

    private final Context androidContext;

    public GlesPipeline(GameEngine engine, Context androidContext) {
        // Both attribute lists are static, so every pipeline asks EGL for the same config and
        // context.
        super(engine, CONFIG_ATTRIBUTES, CONTEXT_ATTRIBUTES);
        this.androidContext = androidContext;
    }

    @Override
    protected NodeTemplate createFactory() {
        return new DefaultEglFactory();
    }

    @Override
    protected GlApi createContext() {
        return new Gles20Api();
    }

    /**
     * Builds the view this pipeline draws into, wrapped as the layer the game paints.
     */
    @Override
    protected Layer createTween(Listener listener, InputManager input, int flags) {
        // The cast requires the InputManager passed in to be an AndroidInputHandler; any other
        // type throws ClassCastException.
        GlSurfaceView view = new GlSurfaceView(this.androidContext, listener, (AndroidInputHandler) input, this);
        return new ViewSurface(this, view);
    }
}
