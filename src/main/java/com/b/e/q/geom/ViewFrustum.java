/*
 * Holds a frustum as planes of its Kdop8 base. The planes are built from horizontal and vertical
 * slopes plus near and far distances, and the side planes can be narrowed to a sub-rectangle of
 * the view by rotating them. For collision, it exposes five of the planes as test axes, written
 * into one of two static buffers in turn. Pooled instances follow the same last-in, first-out
 * ObjectPool order as the other shapes.
 */
package com.b.e.q.geom;

import com.b.e.numeric.MathUtils;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.Transform;

public class ViewFrustum extends Kdop8 {
    private static int instanceCount;
    /**
     * Planes offered as axes; plane 4 is left out. Each plane takes three floats in the buffers.
     */
    private static final int[] PLANE_INDICES = new int[]{0, 1, 2, 3, 5};
    private static float[][] planeBuffers = new float[][]{new float[PLANE_INDICES.length * 3], new float[PLANE_INDICES.length * 3]};
    private static ObjectPool POOL = new ObjectPool(8);
    /**
     * Scratch rotation matrix reused by clipToBox.
     */
    Matrix4 transform = new Matrix4();

    public ViewFrustum() {
    }

    ViewFrustum(ViewFrustum other) {
        super(other);
    }

    public static ViewFrustum obtain() {
        ViewFrustum frustum = (ViewFrustum) POOL.acquire();
        return frustum == null ? (ViewFrustum) POOL.store(new ViewFrustum()) : frustum;
    }

    public static void releasePool() {
        POOL.decrement();
    }

    private float leftExtent() {
        return (float) MathUtils.acos(-this.getPlane(0).x);
    }

    private float rightExtent() {
        return (float) MathUtils.acos(this.getPlane(1).x);
    }

    private float bottomExtent() {
        return (float) MathUtils.acos(-this.getPlane(2).y);
    }

    private float topExtent() {
        return (float) MathUtils.acos(this.getPlane(3).y);
    }

    public void setPlanes(float xSlope, float ySlope, float near, float far) {
        float xSlopeSquared = xSlope * xSlope;
        // Planes 0 and 1 have normals (-xSlope, 0, 1) and (xSlope, 0, 1), scaled to unit length.
        // Planes 2 and 3 use (0, ∓xSlope, ySlope) divided by sqrt(xSlope² + ySlope²). With xSlope
        // = 1, plane 0's normal is about (-0.707, 0, 0.707). The four side planes have offset 0;
        // planes 4 and 5 get offsets near and -far.
        float sideScale = 1.0F / (float) Math.sqrt((double) (xSlopeSquared + 1.0F));
        float verticalLength = (float) Math.sqrt((double) (xSlopeSquared + ySlope * ySlope));
        float sideX = -(xSlope * sideScale);
        float verticalY = -(xSlope / verticalLength);
        float verticalZ = -(-ySlope / verticalLength);
        float sideZ = -(-sideScale);
        this.getPlane(0).setValues(sideX, 0.0F, sideZ, 0.0F);
        this.getPlane(1).setValues(-sideX, 0.0F, sideZ, 0.0F);
        this.getPlane(2).setValues(0.0F, verticalY, verticalZ, 0.0F);
        this.getPlane(3).setValues(0.0F, -verticalY, verticalZ, 0.0F);
        this.getPlane(4).setValues(0.0F, 0.0F, 1.0F, -near * -1.0F);
        this.getPlane(5).setValues(0.0F, 0.0F, -1.0F, far * -1.0F);
    }

    public void clipToBox(BoundingBox2 box) {
        // Extents are read from the current planes and the rotation is added on top of them, so a
        // second call narrows the planes again; call setPlanes first to start fresh. Example: with
        // both side extents at π/4 the angle is π/2, and box [0.25,1] turns plane 0 by -π/8 about
        // y and plane 1 by 0.
        if (box.minX >= 0.0F || box.maxX < 1.0F) {
            float angle = this.leftExtent() + this.rightExtent();
            this.transform.setAxisAngle(-box.minX * angle, 0.0F, 1.0F, 0.0F);
            this.getPlane(0).applyTransform(this.transform);
            this.transform.setAxisAngle((1.0F - box.maxX) * angle, 0.0F, 1.0F, 0.0F);
            this.getPlane(1).applyTransform(this.transform);
        }

        if (box.minY >= 0.0F || box.maxY < 1.0F) {
            float angle = this.bottomExtent() + this.topExtent();
            this.transform.setAxisAngle((1.0F - box.maxY) * angle, 1.0F, 0.0F, 0.0F);
            this.getPlane(2).applyTransform(this.transform);
            this.transform.setAxisAngle(-box.minY * angle, 1.0F, 0.0F, 0.0F);
            this.getPlane(3).applyTransform(this.transform);
        }
    }

    public Shape transformed(Transform t) {
        ViewFrustum clone = obtain();
        clone.setFromShape(this);
        clone.applyTransform(t);
        return clone;
    }

    public void getBounds(Sphere3D result) {
        // The pooled box is cleared only after result has been filled from it.
        BoundingBox box = BoundingBox.obtainPooled();
        this.collectVertices(box);
        result.setFromBox(box);
        BoundingBox.clearPool();
    }

    // Alternates between the shared buffers on each call.
    public float[] getAxisPoints(Shape shape) {
        // instanceCount is the index of the next buffer and toggles 0, 1, 0. A returned array
        // therefore stays intact through one more call, which covers distanceTo asking two
        // frustums for axes in a row.
        float[] temp = planeBuffers[instanceCount];
        if (++instanceCount == planeBuffers.length) {
            instanceCount = 0;
        }

        this.getPlaneData(PLANE_INDICES, temp);
        return temp;
    }

    public Object copy() {
        return new ViewFrustum(this);
    }

    public int vertexCount() {
        // Five axes, one for each plane written by getAxisPoints.
        return PLANE_INDICES.length;
    }

    public void recycle() {
        releasePool();
    }
}
