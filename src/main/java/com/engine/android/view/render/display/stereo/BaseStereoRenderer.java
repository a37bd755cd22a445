/*
 * Holds the GL render context and the view a stereo display draws into, and passes surface and
 * pause events on to the context. A size change resets the active renderer's clip to the whole
 * surface, and a pause deactivates the context. Subclasses choose the stereo type through
 * setStereoMode, which writes it into the context's draw list settings.
 */
package com.engine.android.view.render.display.stereo;

import com.b.e.view.Graphics;
import com.game.platform.impl.graphics.g3d.gles.RenderContext;
import com.game.platform.view.DrawableView;

/**
 * Base of the vendor stereo 3D displays: it ties a GL render context to the view it draws into and
 * tells the context which stereo type the display runs.
 */
public abstract class BaseStereoRenderer {

    protected final RenderContext renderContext;

    protected final DrawableView drawable;

    protected BaseStereoRenderer(RenderContext renderContext, DrawableView drawable) {
        this.renderContext = renderContext;
        this.drawable = drawable;
    }

    /**
     * Stores the stereo 3D type in the context's settings, where RenderPipeline.isStereo and the
     * DEPTH_3D default read it.
     */
    protected final void setStereoMode(int mode) {
        this.renderContext.getDrawList().putInt("stereo3DType", mode);
    }

    /**
     * The surface has a new size: the context's active renderer clips to the whole surface.
     */
    public void onSurfaceChanged(int width, int height) {
        // When the context has no active renderer yet, the new size is not applied anywhere here.
        Graphics renderer = this.renderContext.getActiveTween();
        if (renderer != null) {
            renderer.setClipArea(0, 0, width, height);
        }
    }

    /**
     * Releases the GL context from the drawing thread while the view is paused.
     */
    public void onPause() {
        // Only deactivates; nothing in this class turns the context back on, so resuming is left
        // to the caller.
        this.renderContext.setActive(false);
    }
}
