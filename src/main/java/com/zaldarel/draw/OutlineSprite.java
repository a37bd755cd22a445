/*
 * Draws a node's pick box as a rectangle outline in its mixed color, positioned by the first two
 * components of the transform.
 */
package com.zaldarel.draw;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.b.e.view.Drawable;
import com.b.e.view.Graphics;

public class OutlineSprite extends PositionedNode implements Drawable
{
    private float strokeWidth;

    protected OutlineSprite(final ImageFactory imageFactory, final int n, final int n2, final int n3) {
        super(imageFactory, n, n2, n3);
        this.setBits(2, 256);
    }

    protected OutlineSprite(final OutlineSprite outlineSprite) {
        super(outlineSprite);
    }

    public void setStrokeWidth(final float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void draw(final Graphics graphics, final Transform transform, final int n) {
        final BoundingBox pickShape = this.getPickShape();
        // The top-left corner is the transform origin plus the box minimum. A box of (0,0)-(10,5)
        // under a translation of (100,50) starts at (100,50).
        final float n2 = transform.getComponent(0) + pickShape.minX;
        final float n3 = transform.getComponent(1) + pickShape.minY;
        final float maxX = pickShape.maxX;
        final float minX = pickShape.minX;
        final float maxY = pickShape.maxY;
        final float minY = pickShape.minY;
        graphics.setColorMixed(this.getMixedColor(), n);

        // When hasBits(4, 2) holds, drawRect is given a size one less on each axis, which is 9x4
        // in that example. Otherwise strokeRect gets the full 10x5.
        if (this.hasBits(4, 2)) {
            graphics.drawRect(n2, n3, maxX - minX - 1.0f, maxY - minY - 1.0f);
        }
        else {
            graphics.strokeRect(n2, n3, maxX - minX, maxY - minY);
        }
    }

    public final float getStrokeWidth() {
        return this.strokeWidth;
    }

    @Override
    public Object copy() {
        return new OutlineSprite(this);
    }
}
