/*
 * A colored layer whose shape is a flat list of x,y coordinates, starting with two points. Drawing
 * fills one rectangle for each pair of consecutive points, offset by the transform. Its bounds are
 * the box around all the points, grown by the stroke width. setRect replaces the first two points
 * and then invalidates the tree.
 */
package com.zaldarel.draw;

import com.util.array.PrimitiveArrays;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.b.e.view.ColorLayer;
import com.b.e.view.Drawable;
import com.b.e.view.Graphics;

public class PolygonSprite extends ColorLayer implements Drawable
{
    protected float[] vertices;
    private float strokeWidth;

    protected PolygonSprite(final ImageFactory imageFactory, final int n, final int n2, final int n3) {
        super(imageFactory, n, n2, n3);
        this.setBits(2, 4);
        this.vertices = new float[4];
    }

    protected PolygonSprite(final PolygonSprite polygonSprite) {
        super(polygonSprite);
        this.vertices = (float[])(Object)PrimitiveArrays.shallowCloneArray(polygonSprite.vertices);
        this.strokeWidth = polygonSprite.strokeWidth;
    }

    /**
     * The box is reset first, so points from an earlier call do not carry over. With a non-zero
     * width, each point adds a square of half-size n; for example, point (5,5) with n=2 spans
     * (3,3)-(7,7). An array of odd length fails on its last x.
     */
    protected static void buildBoxes(final BoundingBox boundingBox, final float[] array, final float n) {
        boundingBox.reset();
        int i = 0;
        if (n == 0.0f) {
            while (i < array.length) {
                boundingBox.expandToPoint(array[i + 0], array[i + 1], 0.0f);
                i += 2;
            }
        }
        else {
            while (i < array.length) {
                final float n2 = array[i + 0];
                final float n3 = array[i + 1];
                boundingBox.expandToPoint(n2 - n, n3 - n, 0.0f);
                boundingBox.expandToPoint(n2 + n, n3 - n, 0.0f);
                boundingBox.expandToPoint(n2 - n, n3 + n, 0.0f);
                boundingBox.expandToPoint(n2 + n, n3 + n, 0.0f);
                i += 2;
            }
        }
    }

    /**
     * Gives the number of segments between consecutive points: 4 floats give 1 and 8 give 3. Fewer
     * than two points give 0 or -1, and the draw loop then runs no times.
     */
    protected static int pairCount(final int n) {
        return n / 2 - 1;
    }

    @Override
    protected BoundingBox computeBounds(final BoundingBox boundingBox, final BoundingBox boundingBox2) {
        buildBoxes(boundingBox2, this.vertices, this.strokeWidth);
        // The computed box is negated before it is returned unless hasBits(4, 4) holds.
        if (!this.hasBits(4, 4)) {
            boundingBox2.negate();
        }
        return boundingBox2;
    }

    public void setStrokeWidth(final float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setRect(final float n, final float n2, final float n3, final float n4) {
        this.vertices[0] = n;
        this.vertices[1] = n2;
        this.vertices[2] = n3;
        this.vertices[3] = n4;
        this.invalidateTree();
    }

    @Override
    public void draw(final Graphics graphics, final Transform transform, final int n) {
        final float component = transform.getComponent(0);
        final float component2 = transform.getComponent(1);
        graphics.setColorMixed(this.getMixedColor(), n);
        final int pairCount = pairCount(this.vertices.length);
        int i = 0;
        int n2 = 2;
        while (i < pairCount) {
            // n2 indexes the second point of each pair, so rectangle i spans from point i to point
            // i+1.
            graphics.fillRect(this.vertices[n2 - 2] + component, this.vertices[n2 - 1] + component2, this.vertices[n2] + component, this.vertices[n2 + 1] + component2);
            ++i;
            n2 += 2;
        }
    }

    public final void setLineWidth(final int width) {
        // The int width is widened to a float and stored as the stroke width.
        this.setStrokeWidth(width);
    }

    public final float getStrokeWidth() {
        return this.strokeWidth;
    }

    public void onReset() {
    }

    @Override
    public Object copy() {
        return new PolygonSprite(this);
    }
}
