/*
 * Scene node, with cell id 21 by default, that can hold a Renderer, returns it from getSprite and
 * passes its clip box to it.
 */
package com.b.e.scene;

import com.b.e.q.geom.BoundingBox;
import com.app.engine.render.Renderer;
import com.app.engine.render.RendererProvider;

public class SurfaceNode extends SceneNode implements RendererProvider {

    Renderer listener;

    public SurfaceNode(Scene scene) {
        this(scene, 21, 0);
    }

    public SurfaceNode(Scene scene, int width, int height) {
        super(scene, width, height);
    }

    public final void setListener(Renderer listener) {
        this.listener = listener;
    }

    @Override
    protected void applyClip(BoundingBox box) {
        // Without a renderer, clipping does nothing. With one, each box value is cast to int,
        // which drops the fraction: minX 3.7 gives 3.
        if (listener != null) {
            listener.setBounds((int) box.minX, (int) box.minY, (int) box.width(), (int) box.height());
        }
    }

    @Override
    public final Renderer getSprite() {
        return listener;
    }

}
