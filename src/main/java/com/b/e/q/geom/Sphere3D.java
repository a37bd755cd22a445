/*
 * Represents a sphere by public center and radius fields. A radius of Float.NEGATIVE_INFINITY, set
 * by reset, marks an empty sphere: isValid rejects it and expandToPoint starts from it.
 * Temporaries come from a static array of eight preallocated spheres used as a stack, where obtain
 * returns the next slot and recycle5 steps back one. raycast solves the ray-sphere quadratic, and
 * containmentType classifies another sphere by center distance.
 */
package com.b.e.q.geom;

import com.game.engine.math.vector.Vector3;
import com.b.e.q.transform2.Transform;

public class Sphere3D extends Volume {
    private static final Vector3 scratchCenter = new Vector3();
    public float x, y, z, radius;
    private static int pool = 0;
    private static final Sphere3D[] pooled;
    static {
        pooled = new Sphere3D[8];
        for(int i=0; i < 8; ++i) {
            pooled[i] = new Sphere3D();
        }
    }

    public Sphere3D() {
    }

    public Sphere3D(Sphere3D shape2) {
        this.copyFrom(shape2);
    }

    /**
     * Calculates the volume of a sphere of a given radius.
     * @param r  the radius
     * @return  the volume
     */
    public static float volumeOf(float r) {
        // 4.1887903 is 4π/3, giving 4/3 π r³.
        return 4.1887903F * r * r * r;
    }

    public static Sphere3D obtain() {
        // Returns the current slot and advances. A ninth outstanding obtain throws
        // ArrayIndexOutOfBoundsException. Releases must come in reverse order, since recycle5 only
        // steps the index back.
        return pooled[pool++];
    }

    public static void recycle5() {
        --pool;
    }

    /**
     * Returns the parameter t of the nearest hit at or after the ray origin, or Float.MAX_VALUE on
     * a miss. Example: origin (0,0,-5) with direction (0,0,1) against a unit sphere at the origin
     * gives k = -5 and tSqr = 1, so the roots are 4 and 6 and t = 4, a hit at (0,0,-1).
     */
    public final float raycast(Ray3D ray, Vector3 hitInfo) {
        float raycastDis = radius;
        float vecX = ray.x - x;
        float vecY = ray.y - y;
        float vecZ = ray.z - z;
        // Ray form: r = p0 + t*vD
        // Solve |p0 + t*vD - center|^2 = radius^2 for t:
        // t = -k +- sqrt((radius^2 - |p0 - center|^2) / a + k^2), with k = b / a
        float b = (vecX * ray.dx + vecY * ray.dy + vecZ * ray.dz);
        float a = (ray.dx * ray.dx + ray.dy * ray.dy + ray.dz * ray.dz);
        float k = b/a;
        float tSqr = (raycastDis * raycastDis - (vecX*vecX + vecY*vecY + vecZ*vecZ)) / a + k*k;
        float t = Float.MAX_VALUE;
        if(!(tSqr < 0)) {
            float sqrt = (float) Math.sqrt(tSqr);
            t = -k - sqrt;
            float t2 = -k + sqrt;
            if(t < 0 && t2 < 0) { // the sphere lies behind the ray
                t = Float.MAX_VALUE;
            }
            else {
                if(t < 0) { // near hit is behind the origin, use the far one
                    t = t2;
                }
                else if(t2 < 0) {
                    // t stays as t
                }
                else { // t and t2 are both positive
                    t = Math.min(t, t2);
                }
                // hitInfo is written only on a hit; on a miss it is left as it was.
                if(hitInfo != null)
                    ray.pointAt(hitInfo, t);
            }
        }
        return t;
    }

    /**
     * The first point into an empty sphere becomes the center with radius 0. Later points never
     * move the center and only grow the radius, so (0,0,0) then (3,4,0) give center (0,0,0) and
     * radius 5.
     */
    @Override
    public void expandToPoint(float otX, float otY, float otZ) {
        float r2;
        if (this.radius == Float.NEGATIVE_INFINITY) {
            this.x = otX;
            this.y = otY;
            this.z = otZ;
            r2 = 0.0F;
        } else {
            float dx = otX - x;
            float dy = otY - y;
            float dz = otZ - z;
            // r2 is the distance from the center to the point, compared with and stored as the radius.
            r2 = (float) Math.sqrt(Vector3.lengthSquared(dx, dy, dz));
            if (!(r2 > radius)) {
                return;
            }
        }
        radius = r2;
    }

    public void set(float centerX, float centerY, float centerZ, float radius) {
        this.x = centerX;
        this.y = centerY;
        this.z = centerZ;
        this.radius = radius;
    }

    /**
     * The center is the box midpoint and the radius is half the diagonal, so a 2 by 2 by 2 box
     * gives radius √3.
     */
    public void setFromBox(BoundingBox box) {
        final float hx = (box.maxX - box.minX)/2;
        final float hy = (box.maxY - box.minY)/2;
        final float hz = (box.maxZ - box.minZ)/2;
        this.x = box.minX + hx;
        this.y = box.minY + hy;
        this.z = box.minZ + hz;
        this.radius = (float) Math.sqrt((hx * hx) + (hy * hy) + (hz * hz));
    }

    @Override
    public void setFromShape(Shape shape) {
        if (shape instanceof Sphere3D) {
            copyFrom((Sphere3D) shape);
        } else {
            super.setFromShape(shape);
        }
    }

    public void copyFrom(Sphere3D s) {
        this.x = s.x;
        this.y = s.y;
        this.z = s.z;
        this.radius = s.radius;
    }

    @Override
    public void applyTransform(Transform t) {
        t.addTo(this);
    }

    @Override
    public Shape transformed(Transform transform) {
        // Uses a stack slot from obtain, so the caller must release it with recycle5 in order.
        Volume volume = Sphere3D.obtain();
        volume.setFromShape(this);
        volume.applyTransform(transform);
        return volume;
    }

    @Override
    public void translate(float x, float y, float z) {
        this.x += x; this.y += y; this.z += z;
    }

    @Override
    public void getBounds(Sphere3D sphere) {
        sphere.copyFrom(this);
    }

    /**
     * Classifies the given sphere against this one: 0 when they are apart,
     * 1 when they intersect, 2 when one lies inside the other.
     */
    @Override
    public int containmentType(float cx, float cy, float cz, float cr) {
        float dx = cx - x;
        float dy = cy - y;
        float dz = cz - z;
        float rSum = cr + radius;
        float rDiff = cr - radius;
        float dSqr = dx * dx + dy * dy + dz * dz;
        // Squared distances avoid a square root. Spheres that exactly touch count as apart, and
        // squaring rDiff removes its sign, so 2 covers either sphere inside the other. Example:
        // this sphere of radius 5 at the origin against radius 1 at (1,0,0) gives dSqr 1 < 16, so
        // the result is 2.
        if (dSqr >= rSum * rSum) {
            return 0;
        } else if (dSqr >= rDiff * rDiff) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public float width() {
        return this.radius * 2.0F;
    }

    @Override
    public float height() {
        return this.radius * 2.0F;
    }

    @Override
    public float getZ() {
        return this.radius * 2.0F;
    }

    @Override
    public final void reset() {
        x = Float.NEGATIVE_INFINITY;
        y = Float.NEGATIVE_INFINITY;
        z = Float.NEGATIVE_INFINITY;
        radius = Float.NEGATIVE_INFINITY;
    }

    @Override
    public boolean isValid() {
        return radius != Float.NEGATIVE_INFINITY;
    }

    @Override
    public Object copy() {
        return new Sphere3D(this);
    }

    @Override
    public float getArea() {
        return Sphere3D.volumeOf(this.radius);
    }

    @Override
    public void recycle() {
        recycle5();
    }
}
