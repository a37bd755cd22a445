/*
 * Provides pooled instances of the eight-corner volume. Their planes take normals from
 * BoundingBox.getCorner and offsets from a box's extents. obtain reuses an instance from the
 * static pool or stores a new one, and recycle hands it back by decrementing that pool.
 * getAxisPoints returns the normals of planes 1, 3 and 5 in one of two static buffers used in
 * turn.
 */
package com.b.e.q.geom;

import com.game.engine.math.vector.Vector3;

public class PooledKdop8 extends Kdop8 {
   private static final int[] AXIS_INDICES = new int[]{1, 3, 5};
    private static float[][] vertexBuffers;
    private static int bufferIndex;
    private static ObjectPool pool;

    public static PooledKdop8 obtain() {
    	Shape pooled = pool.acquire();
        // A null from acquire means no free instance, so a new one is registered through store and
        // returned.
        Object result = pooled == null? pool.store(new PooledKdop8()):(PooledKdop8)pooled;
        return (PooledKdop8)result;
    }

    public static void release() {
        pool.decrement();
    }

    public PooledKdop8(PooledKdop8 other) {
        super(other);
    }

    public PooledKdop8() {
    }

    protected Plane planeAt(int index) {
        Vector3 temp = Vector3.obtainTemp();
        BoundingBox.getCorner(index, temp);
        Plane plane = this.getPlane(index);
        plane.setNormal(temp.x, temp.y, temp.z);
        Vector3.releaseTemp();
        return plane;
    }

    public void setFromFrustum(BoundingBox box) {
        // Even planes take the negated min bound as d and odd planes the max bound, in x, y, z
        // order.
        this.planeAt(0).d = -box.minX;
        this.planeAt(1).d = box.maxX;
        this.planeAt(2).d = -box.minY;
        this.planeAt(3).d = box.maxY;
        this.planeAt(4).d = -box.minZ;
        this.planeAt(5).d = box.maxZ;
    }

    @Override
    public float[] getAxisPoints(Shape shape) {
        // buffers are used in turn so the last two results stay valid
        float[] buffer = vertexBuffers[bufferIndex++];
        // The index cycles 0, 1, 0, and each buffer holds 9 floats, three per entry in
        // AXIS_INDICES.
        if(bufferIndex == vertexBuffers.length) {
            bufferIndex = 0;
        }

        return this.getPlaneData(AXIS_INDICES, buffer);
    }

    @Override
    public Object copy() {
        return new PooledKdop8(this);
    }

    @Override
    public int vertexCount() {
        // Matches the three normals that getAxisPoints writes.
        return AXIS_INDICES.length;
    }

    @Override
    public void recycle() {
        release();
    }

    static {
        vertexBuffers = new float[][]{new float[AXIS_INDICES.length * 3], new float[AXIS_INDICES.length * 3]};
        bufferIndex = 0;
        pool = new ObjectPool(8);
    }
}
