/*
 * Stores a plane as a normal (x, y, z) and an offset d, so x*px + y*py + z*pz + d gives the signed
 * value used by containment tests. Transforming goes through prepareMatrix, which sets one shared
 * scratch matrix from the given transform and adjusts it there. The four coefficients are then
 * transformed together as one 4-float record, and transformPlanes prepares that matrix once for a
 * whole array. intersectThreePlanes solves for the common point of three planes from cross
 * products.
 */
package com.b.e.q.geom;

import com.app.log.Preconditions;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.SimpleTransform;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;

public class Plane extends Shape3D {
    private static final float[] scratchArray = new float[4];
    private static final SimpleTransform scratchMatrix = new Matrix4();
    public float x;
    public float y;
    public float z;
    public float d;

    public Plane() {
    }

    Plane(Plane other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.d = other.d;
    }

    public static void transformPlanes(Plane[] planes, Transform matrix) {
        // Prepared once and reused for every plane. It is the shared scratch matrix, so it holds
        // only until the next prepareMatrix call.
        Transform prepared = prepareMatrix(matrix);

        for(int i = 0; i < planes.length; ++i) {
            planes[i].transformInPlace(prepared);
        }

    }

    public static boolean intersectThreePlanes(Plane first, Plane second, Plane third, Vector3 out) {
        Vector3 tmp1 = Vector3.obtainTemp();
        Vector3 tmp2 = Vector3.obtainTemp();
        Vector3 tmp3 = Vector3.obtainTemp();
        // The three cross products give the terms of the closed form point = -(d1(n2×n3) +
        // d2(n3×n1) + d3(n1×n2)) / (n1·(n2×n3)).
        tmp1.setCross(second.x, second.y, second.z, third.x, third.y, third.z);
        tmp2.setCross(third.x, third.y, third.z, first.x, first.y, first.z);
        tmp3.setCross(first.x, first.y, first.z, second.x, second.y, second.z);
        Vector3 tmp4 = Vector3.obtainTemp();
        tmp4.setZero();
        tmp4.addScaled(tmp1, -first.d);
        tmp4.addScaled(tmp2, -second.d);
        tmp4.addScaled(tmp3, -third.d);
         // The triple product n1·(n2×n3) is the shared denominator; it is inverted once and
         // applied to each component.
         float denom = 1.0F / Vector3.dotProduct(first.x, first.y, first.z, tmp1.x, tmp1.y, tmp1.z);
         out.set(tmp4.x * denom, tmp4.y * denom, tmp4.z * denom);
         // Releases all four temps obtained above in one call.
         Vector3.releaseTemps(4);
         return true;
    }

    private static Transform prepareMatrix(Transform matrix) {
        // Overwrites the static scratch matrix on each call.
        SimpleTransform prepared = scratchMatrix;
        prepared.setTransform(matrix);
        prepared.negate();
        prepared.throwUnsupported();
        return prepared;
    }

    public void setValues(float x, float y, float z, float d) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.d = d;
    }

    public void copyFrom(Plane other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.d = other.d;
    }

    @Override
    public void applyTransform(Transform matrix) {
        this.transformInPlace(prepareMatrix(matrix));
    }

    @Override
    public void translate(float x, float y, float z) {
        Preconditions.throwUnimplemented("PlaneF", "translate");
    }

    @Override
    public void getBounds(Sphere3D sphere) {
        Preconditions.throwUnimplemented("PlaneF", "setSphereBounding");
    }

    public void setNormal(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void transformInPlace(Transform matrix) {
        // The coefficients go through transformPoints as one record of four floats, so d is
        // transformed along with the normal.
        scratchArray[0] = this.x;
        scratchArray[1] = this.y;
        scratchArray[2] = this.z;
        scratchArray[3] = this.d;
        matrix.transformPoints(scratchArray, 0, 1, 4);
        this.x = scratchArray[0];
        this.y = scratchArray[1];
        this.z = scratchArray[2];
        this.d = scratchArray[3];
    }

    @Override
    public Object copy() {
        return new Plane(this);
    }
}
