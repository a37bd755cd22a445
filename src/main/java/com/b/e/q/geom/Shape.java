/*
 * Base for collision shapes. It supplies zero, false, null or no-op defaults for most queries,
 * static helpers that copy shapes, a separation test between two shapes, and a routine that grows
 * the shape over vertex data. distanceTo relies on subclasses for getAxisPoints, vertexCount and
 * vertexStride, which CollisionUtil uses to measure separation along each shape's axes in turn.
 */
package com.b.e.q.geom;

import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.core.util.Copyable;

public abstract class Shape implements Projector, Copyable {
    private static final Vector3 TMP_VEC = new Vector3();

    public static Shape copyInto(Shape src, Shape dst) {
        // A null source gives null. A null destination gets a fresh copy; otherwise the
        // destination is overwritten and returned.
        if (src == null) {
            return null;
        } else if (dst == null) {
            return (Shape) src.copy();
        } else {
            dst.setFromShape(src);
            return dst;
        }
    }

    public static Shape copyOf(Shape shape) {
        return shape == null ? null : (Shape) shape.copy();
    }

    protected abstract int vertexStride();

    public float distanceTo(Shape other, Vector3 point) {
        float[] axisPoints = this.getAxisPoints(other);
        // A non-positive distance returns 0 without testing the other shape's axes.
        float distance = CollisionUtil.separationDistance(this, axisPoints, this.vertexCount(), this.vertexStride(), other, point);
        if (distance > 0.0F) {
            if (point != null) {
                // The second pass rewrites point, so the first pass's point is saved here. It is
                // restored only when the first distance is the smaller; on a tie, the second
                // pass's point and distance stand.
                TMP_VEC.set(point);
            }

            float otherDistance = CollisionUtil.separationDistance(other, other.getAxisPoints(this), other.vertexCount(), other.vertexStride(), this, point);
            if (otherDistance > 0.0F) {
                if (distance < otherDistance) {
                    if (point != null) {
                        point.set(TMP_VEC);
                    }

                    return distance;
                } else {
                    return otherDistance;
                }
            } else {
                return 0.0F;
            }
        } else {
            return 0.0F;
        }
    }

    public float[] getAxisPoints(Shape other) {
        return null;
    }

    public void projectOnAxis(float x, float y, float z, float[] result) {
    }

    public void setFromShape(Shape shape) {
    }

    public void expandToPoint(float x, float y, float z) {
    }

    public void interpolateFrom(Shape a, BoundingBox srcBounds, BoundingBox destBounds) {
    }

    public abstract void applyTransform(Transform transform);

    public boolean containsShape(Shape shape) {
        return false;
    }

    public final void renderFloats(short[] indices, float[] data, int start, int end, int vertexSize, int stride) {
        float z = 0.0F;
        int index = start;

        while (index < end) {
            // The vertex index comes from indices when that array is given, otherwise from the
            // loop counter. stride counts floats per vertex. Example: stride 5 and index 2 read
            // from float 10.
            int idx = stride * (indices == null ? index : indices[index]) + 0;
            float x = data[idx + 0];
            float y = data[idx + 1];
            // z stays 0 for two-component vertices.
            if (vertexSize >= 3) {
                z = data[idx + 2];
            }

            this.expandToPoint(x, y, z);
            ++index;
        }

    }

    public float getZ() {
        return 0.0F;
    }

    public float width() {
        return 0.0F;
    }

    public float height() {
        return 0.0F;
    }

    public void reset() {
    }

    public boolean isValid() {
        return false;
    }

    public int vertexCount() {
        return 0;
    }

    public Shape transformed(Transform t) {
        return null;
    }

    public float getArea() {
        return 0.0F;
    }

    public abstract void translate(float x, float y, float z);

    public abstract void getBounds(Sphere3D result);

    public void recycle() {
    }

    public void unionWith(Shape shape) {
    }

    public final void expandToPointVec(Vector3 point) {
        this.expandToPoint(point.x, point.y, point.z);
    }
}
