/*
 * Base for 3D primitives that moves a primitive by translation when a transform is applied, and
 * routes a point array to the render method that matches its type code. The abstract getters
 * supply the position that applyTransform transforms.
 */
package com.b.e.q.geom;

import com.game.engine.math.vector.Vector3;
import com.b.e.q.transform2.Transform;

public abstract class Primitive extends Shape3D {
    /**
     * Static scratch vectors and an index buffer shared by all instances and subclasses; each use
     * overwrites them.
     */
    private static final Vector3 tempVecC = new Vector3();
    protected static final Vector3 tempVecB = new Vector3();
    protected static final Vector3 tempVecA = new Vector3();
    protected static final int[] triangleIndices = new int[3];

    /**
     * Moves this primitive by the offset the transform applies to its position.
     */
    @Override
    public void applyTransform(Transform transform) {
        float x = this.getX();
        float y = this.getY();
        float z = this.getZ2();
        Vector3 point = tempVecC;
        point.x = x;
        point.y = y;
        point.z = z;
        transform.transformVector(point, 1);
        // Only the change in position is applied, as a translation, so any rotation or scale in
        // the transform does not turn or resize the primitive itself.
        translate(point.x - x, point.y - y, point.z - z);
    }

    /**
     * Dispatches to the overload for the point array type given by {@code type}.
     */
    public void dispatchByType(short[] indices, Object points, int count, int dimensions, int type, int stride, int offset) {
        // Type codes are 0 byte, 1 short, 4 float and 66 int; any other code does nothing, and an
        // array that does not match its code throws ClassCastException.
        switch (type) {
            case 0:
                renderBytes(indices, (byte[]) points, count, dimensions, stride, offset);
                break;
            case 1:
                renderShorts(indices, (short[]) points, count, dimensions, stride, offset);
                break;
            case 4:
                renderFloats(indices, (float[]) points, count, dimensions, stride, offset);
                break;
            case 66:
                renderInts(indices, (int[]) points, count, dimensions, stride, offset);
                break;
        }
    }

    public abstract void renderBytes(short[] indices, byte[] points, int count, int dimensions, int stride, int offset);

    public abstract void renderInts(short[] indices, int[] points, int count, int dimensions, int stride, int offset);

    public abstract void renderShorts(short[] indices, short[] points, int count, int dimensions, int stride, int offset);

    public abstract float getX();

    public abstract float getY();

    public abstract float getZ2();
}
