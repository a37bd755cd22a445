/*
 * Base for flat shapes: vertices are x,y pairs, so the stride is 2. z is always 0, and getArea
 * delegates to area.
 */
package com.b.e.q.geom;

public abstract class Shape2D extends Shape {
    public abstract void expandBox(BoundingBox2 box2);

    public abstract float[] getVertices();

    public abstract int vertexCount2();

    public final float getArea() {
        return this.area();
    }

    public abstract float area();

    public final float getZ() {
        return 0.0F;
    }

    protected final int vertexStride() {
        return 2;
    }
}
