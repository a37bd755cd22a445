/*
 * Models a ray as public origin fields (x, y, z) and direction fields (dx, dy, dz), with instances
 * shared through a static pool via obtain and recycle3. Transforms pass the origin to
 * transformVector with 1 and the direction with 0, each through one static scratch vector.
 * applyUniformScale subtracts the transform's translation and divides by its scale limit. pointAt
 * evaluates origin + t * direction, which Sphere3D.raycast uses to report hit points.
 */
package com.b.e.q.geom;

import com.game.engine.math.vector.Vector3;
import com.b.e.q.transform2.Transform;
import com.b.e.q.transform2.UniformScale;

public class Ray3D extends Shape3D {

    private static final ObjectPool pool = new ObjectPool(8);
    static {
        // Fill the pool, then hand every instance back.
        for (int i = 0; i < 8; i++) {
            obtain();
        }
        for (int i = 0; i < 8; i++) {
            recycle3();
        }
    }
    /**
     * Static scratch used by applyUniformScale, transformOrigin and transformDirection; each reads
     * its result back before returning.
     */
    private static final Vector3 scratch = new Vector3();
    public float x, y, z;
    public float dx, dy, dz;

    public Ray3D() {

    }

    public Ray3D(Ray3D ray3D) {
        copyFrom(ray3D);
    }

    /**
     * Takes a ray from the pool, or creates and stores a new one when acquire returns null;
     * transformed then overwrites every field with copyFrom.
     */
    public static Ray3D obtain() {
        Ray3D ray3D = (Ray3D) pool.acquire();
        if (ray3D == null) {
            ray3D = (Ray3D) pool.store(new Ray3D());
        }
        return ray3D;
    }

    /**
     * Decrements the pool without naming an instance.
     */
    public static void recycle3() {
        pool.decrement();
    }

    public void set(float x, float y, float z, float dx, float dy, float dz) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public void copyFrom(Ray3D r) {
        this.x = r.x;
        this.y = r.y;
        this.z = r.z;
        this.dx = r.dx;
        this.dy = r.dy;
        this.dz = r.dz;
    }

    public void set(Ray3D r) {
        copyFrom(r);
    }

    public void transform(Transform transform) {
        applyTransform(transform);
    }

    public void applyScale(UniformScale transform) {
        applyUniformScale(transform);
    }

    @Override
    public void applyTransform(Transform transform) {
        transformOrigin(transform);
        transformDirection(transform);
    }

    public void applyUniformScale(final UniformScale transform) {
        // Origin (4, 0, 0) with translation (2, 0, 0) and scale limit 2 becomes (1, 0, 0); the
        // direction is only scaled. A scale limit of zero makes the factor infinite.
        final float inverseScale = 1.0F / transform.getScaleLimit();
        Vector3 tTranslate = scratch;
        transform.readVector(tTranslate);
        x = (x - tTranslate.x)  * inverseScale;
        y = (y - tTranslate.y)  * inverseScale;
        z = (z - tTranslate.z)  * inverseScale;
        dx *= inverseScale;
        dy *= inverseScale;
        dz *= inverseScale;
    }

    public final void setOrigin(Vector3 pos) {
        x = pos.x;
        y = pos.y;
        z = pos.z;
    }

    public void pointAt(Vector3 outPoint, final float pScale) {
        // p = p0 + r * D
        outPoint.x = x + dx * pScale;
        outPoint.y = y + dy * pScale;
        outPoint.z = z + dz * pScale;
    }

    public final float getLength() {
        return Vector3.length(dx, dy, dz);
    }

    @Override
    public Shape transformed(Transform transform) {
        Ray3D ray3D = Ray3D.obtain();
        ray3D.copyFrom(this);
        ray3D.applyTransform(transform);
        return ray3D;
    }

    @Override
    public void translate(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
    }

    @Override
    public void getBounds(Sphere3D sphere) {
        // Encloses the segment from the origin to origin + direction: the center is its midpoint
        // and the radius is half of getLength.
        float length = this.getLength();
        sphere.set(x + dx / 2, y + dy / 2, z + dz / 2, length / 2);
    }

    public final void getOrigin(Vector3 pos) {
        pos.set(x, y, z);
    }

    public void transformOrigin(Transform transform) {
        Vector3 vec = scratch;
        vec.set(x, y, z);
        transform.transformVector(vec, 1);
        x = vec.x; y = vec.y; z = vec.z;
    }

    public void transformDirection(Transform transform) {
        Vector3 vec = scratch;
        vec.set(dx, dy, dz);
        transform.transformVector(vec, 0);
        dx = vec.x; dy = vec.y; dz = vec.z;
    }

    public final void setDirection(Vector3 dir) {
        dx = dir.x;
        dy = dir.y;
        dz = dir.z;
    }

    public final void getDirection(Vector3 dir) {
        dir.set(dx, dy, dz);
    }

    public final float normalizeInto(Vector3 v) {
        // When the squared length is within 1e-6 of 1, the direction is copied unchanged and the
        // squared length is returned as the length, which skips the square root. A zero direction
        // gives an infinite scale and NaN components.
        float lenSqr = dx * dx + dy * dy + dz * dz;
        final float len;
        if (Math.abs(lenSqr - 1.0F) < 1e-06F) {
            v.set(dx, dy, dz);
            len = lenSqr;
        } else {
            len = (float) Math.sqrt(lenSqr);
            final float sc = 1.0F / len;
            v.set(dx * sc, dy * sc, dz * sc);
        }
        return len;
    }

    @Override
    public Object copy() {
        return new Ray3D(this);
    }

    @Override
    public void recycle() {
        recycle3();
    }
}
