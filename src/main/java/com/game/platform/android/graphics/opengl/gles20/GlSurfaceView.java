/*
 * Bridges the Android surface callbacks to the RenderContext. surfaceCreated hands the holder to
 * the pipeline before the base class reacts, and drawFrame renders the remembered ViewSurface only
 * while the surface is ready. surfaceDestroyed lets the base class run first, then deactivates and
 * refreshes the pipeline.
 */
package com.game.platform.android.graphics.opengl.gles20;

import android.content.Context;
import android.view.SurfaceHolder;

import com.b.e.view.Listener;
import com.game.platform.android.input.AndroidInputHandler;
import com.game.platform.impl.graphics.g3d.gles.RenderContext;
import com.game.platform.view.canvas.GameSurfaceView;
import com.game.platform.view.canvas.ViewSurface;

/**
 * Surface view drawn through EGL instead of a locked canvas: the pipeline's window surface lives as
 * long as the view's surface, and each frame is painted with the context current, then swapped.
 */
public class GlSurfaceView extends GameSurfaceView {

    private final RenderContext pipeline;

    private ViewSurface surface;

    public GlSurfaceView(Context context, Listener listener, AndroidInputHandler input, RenderContext pipeline) {
        super(context, listener, input);
        this.pipeline = pipeline;
    }

    @Override
    public void setDrawSurface(ViewSurface v) {
        super.setDrawSurface(v);
        // Kept so drawFrame can pass this same surface to runTween.
        this.surface = v;
    }

    @Override
    public void drawFrame() {
        // Frames are skipped until the window surface exists.
        if (isSurfaceReady()) {
            // The context is activated before runTween and its state flushed after it, so each
            // frame's drawing happens between those two calls.
            this.pipeline.setActive(true);
            this.pipeline.runTween(this.surface, null, getListener());
            this.pipeline.flushState();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // EGL10 takes the holder itself as the native window.
        this.pipeline.getStateFor(holder);
        // getStateFor runs before super.surfaceCreated, so the pipeline already has the holder
        // when the base class handles the new surface.
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Marks the context released and destroys the window surface; the next frame makes the
        // context current again on the new surface.
        this.pipeline.setActive(false);
        this.pipeline.refresh();
    }
}
