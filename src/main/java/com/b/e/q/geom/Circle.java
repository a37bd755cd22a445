/*
 * Represents a circle by its centre and radius and supplies the shape operations the collision
 * code calls: projection onto an axis, transformation, bounds, and a single test axis aimed at the
 * nearest vertex of another shape. Pooled instances come from a shared ObjectPool in last-in,
 * first-out order, and the static block fills the first eight slots ahead of use. getVertices and
 * getAxisPoints return the same static two-float array, so each result holds only until the next
 * such call on any circle.
 */
package com.b.e.q.geom;

import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector2Math;
import com.game.engine.math.vector.Vector3;

public class Circle extends Shape2D {
    /**
     * Scratch vector shared by every Circle, used by applyTransform.
     */
    private static final Vector3 TMP_VEC2 = new Vector3();
    private static final float[] TMP_OUT = new float[2];
    private static final ObjectPool POOL = new ObjectPool(8);
    public float x;
    public float y;
    public float radius;

    public Circle() {
    }

    public Circle(Circle other) {
        this.copyFrom(other);
    }

    public static void projectInterval(float cx, float cy, float radius, float x, float y, float[] result) {
        // Projects centre ± radius onto the axis. For a unit axis the interval is the centre's
        // projection ± radius. Example: centre (3,0), radius 1 and axis (1,0) give posDot 4 and
        // negDot 2, so the result is [2,4]. For a non-unit axis, the half-width scales with the
        // axis's squared length.
        float px = x * radius;
        float py = radius * y;
        float posDot = (px + cx) * x + (py + cy) * y;
        float negDot = (cx + -px) * x + (cy + -py) * y;
        // Sorting keeps result[0] <= result[1] whichever way the axis points.
        if (posDot < negDot) {
            result[0] = posDot;
            result[1] = negDot;
        } else {
            result[0] = negDot;
            result[1] = posDot;
        }

    }

    public static Circle obtain() {
        Circle circle = (Circle) POOL.acquire();
        // A reused circle keeps its old values.
        return circle == null ? (Circle) POOL.store(new Circle()) : circle;
    }

    public static void releasePool() {
        POOL.decrement();
    }

    public void projectOnAxis(float x, float y, float z, float[] result) {
        projectInterval(this.x, this.y, this.radius, x, y, result);
    }

    public void copyFrom(Circle other) {
        this.x = other.x;
        this.y = other.y;
        this.radius = other.radius;
    }

    public final void setFromShape(Shape shape) {
        if (shape instanceof Circle) {
            this.copyFrom((Circle) shape);
        } else {
            super.setFromShape(shape);
        }

    }

    public final void interpolateFrom(Shape otherSrc, BoundingBox src, BoundingBox dst) {
        Circle other = (Circle) otherSrc;
        float w = dst.width() / src.width();
        float h = dst.height() / src.height();
        this.x = dst.minX + (other.x - src.minX) * w;
        this.y = dst.minY + (other.y - src.minY) * h;
        // The radius scales by the width ratio only, so it follows the x mapping when x and y
        // ratios differ.
        this.radius = other.radius * w;
    }

    public void applyTransform(Transform t) {
        int dirtyFlags = t.getDirtyFlags();
        // z is cleared because the scratch vector is shared. The radius is multiplied by the
        // largest axis scale only when bit 2 is set.
        if (dirtyFlags != 0) {
            TMP_VEC2.x = this.x;
            TMP_VEC2.y = this.y;
            TMP_VEC2.z = 0.0F;
            t.transformVector(TMP_VEC2, 1);
            this.x = TMP_VEC2.x;
            this.y = TMP_VEC2.y;
            if ((dirtyFlags & 2) != 0) {
                this.radius *= t.getMaxAxisScale();
            }
        }

    }

    public Shape transformed(Transform t) {
        Circle clone = obtain();
        clone.copyFrom(this);
        clone.applyTransform(t);
        return clone;
    }

    public void translate(float x, float y, float z) {
        this.x += x;
        this.y += y;
    }

    public void getBounds(Sphere3D result) {
        result.x = this.x;
        result.y = this.y;
        result.z = 0.0F;
        result.radius = this.radius;
    }

    public float[] getAxisPoints(Shape shape) {
        Shape2D other = (Shape2D) shape;
        float[] vertices = other.getVertices();
        float[] result = TMP_OUT;
        // Finds the vertex of other closest to the centre; the index is doubled because each
        // vertex is two floats. The axis is the normalized offset from the centre to that vertex.
        int idx = PointUtil.findNearestIndex(vertices, 0, other.vertexCount2(), this.x, this.y) * 2;
        result[0] = vertices[idx + 0] - this.x;
        result[1] = vertices[idx + 1] - this.y;
        Vector2Math.normalize(result);
        return result;
    }

    public void expandBox(BoundingBox2 box2) {
        box2.includeCircle(this.x, this.y, this.radius);
    }

    public float[] getVertices() {
        float[] result = TMP_OUT;
        result[0] = this.x;
        result[1] = this.y;
        return result;
    }

    public int vertexCount2() {
        return 1;
    }

    public final float area() {
        float radius = this.radius;
        return 3.1415927F * radius * radius;
    }

    public float width() {
        return this.radius * 2.0F;
    }

    public float height() {
        return this.radius * 2.0F;
    }

    public Object copy() {
        return new Circle(this);
    }

    public int vertexCount() {
        return 1;
    }

    public void recycle() {
        releasePool();
    }

    // Pre-fills the pool with instances.
    static {
        for (int index = 0; index < 8; ++index) {
            obtain();
        }

        // Releasing all eight brings the pool size back to zero, so the next eight obtain calls
        // reuse these circles without allocating.
        for (int index = 0; index < 8; ++index) {
            releasePool();
        }
    }
}
