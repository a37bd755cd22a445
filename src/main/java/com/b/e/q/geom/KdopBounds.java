/*
 * Holds a fixed number of planes and tests containment against all of them. A point is inside when
 * its signed distance to each plane is below -d2. Copies duplicate each plane, transforms and
 * translations apply to every plane, and getPlaneData flattens chosen plane normals into a float
 * array.
 */
package com.b.e.q.geom;

import com.app.log.Preconditions;
import com.b.e.q.transform2.Transform;

public class KdopBounds extends Shape3D {
   private Plane[] planes;

    public KdopBounds(int count) {
        this.planes = new Plane[count];

        for(int i = 0; i < count; ++i) {
            this.planes[i] = new Plane();
        }

    }

    KdopBounds(KdopBounds other) {
        this.planes = new Plane[other.planes.length];

        for(int i = 0; i < this.planes.length; ++i) {
            this.planes[i] = (Plane)other.planes[i].copy();
        }

    }

    public final Plane getPlane(int index) {
        return this.planes[index];
    }

    public void set(KdopBounds other) {
        int i = 0;
        // Planes are copied one by one only when both objects hold the same count. Otherwise the
        // work goes to the parent's setFromShape, and this object's plane array keeps its length.
        if(this.planes.length == other.planes.length) {
            for(i = 0; i < this.planes.length; ++i) {
                this.planes[i].copyFrom(other.planes[i]);
            }

        } else {
        	super.setFromShape((Shape3D)other);
        }
    }

    @Override
    public void applyTransform(Transform matrix) {
        Plane.transformPlanes(this.planes, matrix);
    }

    /**
     * Writes three floats per index, the plane's x, y and z, and skips d; out needs at least 3 *
     * indices.length slots. Example: indices {1,3,5} fill out[0..8].
     */
    public float[] getPlaneData(int[] indices, float[] out) {
        int i = 0;
        int offset = 0;
        for(i = 0; i < indices.length; ++i) {
            Plane plane = this.getPlane(indices[i]);
            int next = offset + 1;
            out[offset] = plane.x;
            offset = next + 1;
            out[next] = plane.y;
            out[offset] = plane.z;
            ++offset;
        }

        return out;
    }

    @Override
    public void translate(float x, float y, float z) {
        for(int i = 0; i < this.planes.length; ++i) {
            this.planes[i].translate(x, y, z);
        }

    }

    @Override
    public void getBounds(Sphere3D sphere) {
        Preconditions.throwUnimplemented("KDOPF", "setSphereBounding");
    }

    @Override
    public final int containmentType(float x, float y, float z, float d2) {
        // Returns 2 when inside all planes, 1 when within d2 of at least one plane, and 0 when at
        // least d2 outside some plane, which ends the scan. Example for plane (1,0,0,-5) and d2 =
        // 1: x = 3 gives -2 and stays 2, x = 4.5 gives -0.5 and becomes 1, x = 6 gives 1 and
        // returns 0.
        int result = 2;
        Plane plane = null;
        Plane[] planes = this.planes;
        int count = planes.length;

        for(int i = 0; i < count; ++i) {
            plane = planes[i];
            float distance = plane.x * x + plane.y * y + plane.z * z + plane.d;
            if(distance >= d2) {
                result = 0;
                break;
            }

            if(distance > -d2) {
                result = 1;
            }
        }

        return result;
    }

    @Override
    public Object copy() {
        return new KdopBounds(this);
    }
}
