/*
 * A renderer that produces a clip box from its transform rectangle when flag 32 is set, and
 * produces none otherwise.
 */
package com.zaldarel.draw;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.geom.Shape3D;
import com.b.e.scene.SceneNode;
import com.b.e.view.Graphics;
import com.b.e.view.SceneContainer;
import com.app.engine.render.Renderer;

public class ClipSprite extends Renderer
{
    private BoundingBox clipRect;

    protected ClipSprite(final SceneContainer sceneContainer) {
        super(sceneContainer);
        this.clipRect = new BoundingBox();
        this.setMaskBits(96);
    }

    @Override
    protected Shape3D buildDrawable(final Graphics graphics, final SceneNode sceneNode, final int n) {
        // The same BoundingBox instance is refilled on every call, so a caller holding the
        // previous result will see it change. For example, a transform at x=10, y=20 with size
        // 30x40 yields the box (10, 20)-(40, 60).
        final Rect2D transform = this.getTransform();
        final BoundingBox clipRect = this.clipRect;
        BoundingBox boundingBox;
        if (this.hasFlag(32)) {
            clipRect.setRect(transform.x, transform.y, transform.x + transform.width, transform.y + transform.height);
            boundingBox = clipRect;
        }
        else {
            boundingBox = null;
        }
		return boundingBox;
    }
}
