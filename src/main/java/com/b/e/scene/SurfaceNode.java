package com.b.e.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.view.Sprite;
import com.b.e.view.SpriteProvider;

/**
 * Node that pushes its bounding box to an attached Sprite.
 */
public class SurfaceNode extends SceneNode implements SpriteProvider {

    Sprite listener;

    public SurfaceNode(Scene scene) {
        // Defaults to width 21 and height 0.
        this(scene, 21, 0);
    }

    public SurfaceNode(Scene scene, int width, int height) {
        super(scene, width, height);
    }

    public final void setListener(Sprite listener) {
        this.listener = listener;
    }

    @Override
    protected void addStateListener(BoundingBox box) {
        if (listener != null) {
            // Box coordinates are truncated to int, so fractional bounds are rounded toward zero.
            listener.setBounds((int) box.minX, (int) box.minY, (int) box.width(), (int) box.height());
        }
    }

    @Override
    public final Sprite getSprite() {
        return listener;
    }

}
