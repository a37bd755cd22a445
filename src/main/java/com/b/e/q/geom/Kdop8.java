/*
 * Describes a six-plane volume whose eight corners are computed on demand, each by intersecting
 * three planes chosen from a fixed table. Those corners are used for projection and for fitting a
 * BoundingBox. Each table row picks plane 4 or 5, then 0 or 1, then 2 or 3, so every combination
 * of one plane from each pair appears once.
 */
package com.b.e.q.geom;

import com.game.engine.math.vector.Vector3;

public abstract class Kdop8 extends KdopBounds {
   private static final int[][] PLANE_INDEX_TABLE = new int[][]{{4, 0, 2}, {4, 1, 2}, {4, 0, 3}, {4, 1, 3}, {5, 0, 2}, {5, 1, 2}, {5, 0, 3}, {5, 1, 3}};

    public Kdop8(Kdop8 other) {
        super(other);
    }

    public Kdop8() {
        super(6);
    }

    @Override
    public void projectOnAxis(float x, float y, float z, float[] range) {
        // Starts empty at ±Float.MAX so the first extendRange call sets both ends. The result is
        // the min and max dot product of the corners with (x, y, z).
        range[0] = 3.4028235E38F;
        range[1] = -3.4028235E38F;
        int count = this.getAxisCount();
        Vector3 tmp = Vector3.obtainTemp();

        for(int i = 0; i < count; ++i) {
            this.intersectPlanes(i, tmp);
            float projection = tmp.x * x + tmp.y * y + tmp.z * z;
            CollisionUtil.extendRange(range, projection);
        }

        Vector3.releaseTemp();
    }

    protected void intersectPlanes(int corner, Vector3 out) {
        int[] indices = PLANE_INDEX_TABLE[corner];
        Plane.intersectThreePlanes(this.getPlane(indices[0]), this.getPlane(indices[1]), this.getPlane(indices[2]), out);
    }

    public void collectVertices(BoundingBox box) {
        box.reset();
        int count = this.getAxisCount();
        Vector3 corner = Vector3.obtainTemp();

        for(int i = 0; i < count; ++i) {
            this.intersectPlanes(i, corner);
            box.expandToPointVec(corner);
        }

        Vector3.releaseTemp();
    }

    /**
     * Counts the corners in PLANE_INDEX_TABLE, not the six planes passed to the constructor.
     */
    protected final int getAxisCount() {
        return 8;
    }
}
