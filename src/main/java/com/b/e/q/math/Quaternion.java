/*
 * Static quaternion helpers over float arrays in x, y, z, w order, so index 3 is the scalar w, as
 * IDENTITY shows. Callers pass the output arrays, so results are written in place, and only create
 * allocates. toAxisAngle may normalize its input first, and slerpInto takes loose components and
 * writes four floats at an offset.
 */
package com.b.e.q.math;

import com.b.e.numeric.MathUtils;

public class Quaternion extends MathBase {

    public static final float[] IDENTITY = new float[] { 0, 0, 0, 1 };

    public static void setIdentity(float[] temp) {
        temp[0] = 0;
        temp[1] = 0;
        temp[2] = 0;
        temp[3] = 1;
    }

    /**
     * Assumes a unit axis and theta in radians; for theta = π, s = 1 and w = cos(π/2) = 0, giving
     * (x, y, z, 0).
     */
    public static void setAxisAngle(float[] temp, float theta, float x, float y, float z) {
        float s = (float) Math.sin(theta / 2f);
        temp[0] = x * s;
        temp[1] = y * s;
        temp[2] = z * s;
        temp[3] = (float) Math.cos(theta / 2f);
    }

    /**
     * Writes the blend into m[mOffset..mOffset+3]; t = 0 gives q0, possibly negated, and t = 1
     * gives q1, since sin(0) = 0.
     */
    public static void slerpInto(float[] m, int mOffset, float x0, float y0, float z0, float w0, float x1, float y1, float z1, float w1, float t) {
        float angleCos, sinAngle, angle, scale0, scale1;

        // calc cosine
        angleCos = w0 * w1 + x0 * x1 + y0 * y1 + z0 * z1;

        // adjust signs (if necessary)
        if (angleCos < 0) {
            // q and -q are the same rotation, so flipping q0 makes the blend take the shorter arc.
            angleCos = -angleCos;
            x0 = -x0;
            y0 = -y0;
            z0 = -z0;
            w0 = -w0;
        }

        // quaternions are equal, keep the first one
        if (Math.abs(angleCos) >= 1.0) {
            m[mOffset + 3] = w0;
            m[mOffset + 0] = x0;
            m[mOffset + 1] = y0;
            m[mOffset + 2] = z0;
            return;
        }

        angle = (float) MathUtils.acos(angleCos);
        sinAngle = (float) Math.sqrt(1.0 - angleCos * angleCos);

        // quaternions are opposite, take the midpoint
        if (Math.abs(sinAngle) < 0.001) {
            // Below this sine the division by sinAngle would blow up, so the components are simply
            // averaged.
            m[mOffset + 3] = w0 * 0.5f + w1 * 0.5f;
            m[mOffset + 0] = x0 * 0.5f + x1 * 0.5f;
            m[mOffset + 1] = y0 * 0.5f + y1 * 0.5f;
            m[mOffset + 2] = z0 * 0.5f + z1 * 0.5f;
            return;
        }

        // calc coefficients
        scale0 = (float) (Math.sin((1 - t) * angle) / sinAngle);
        scale1 = (float) (Math.sin(angle * t) / sinAngle);

        m[mOffset + 3] = w0 * scale0 + w1 * scale1;
        m[mOffset + 0] = x0 * scale0 + x1 * scale1;
        m[mOffset + 1] = y0 * scale0 + y1 * scale1;
        m[mOffset + 2] = z0 * scale0 + z1 * scale1;
    }

    public static float length4(float x, float y, float z, float w) {
        float lenSq = (x * x) + (y * y) + (z * z) + (w * w);

        // An exact unit length skips the square root.
        if (lenSq == 1.0f) {
            return 1.0f;
        }

        return (float) Math.sqrt(lenSq);
    }

    public static void copy(float[] dst, float[] src) {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
        dst[3] = src[3];
    }

    /**
     * Hamilton product a × b; the inputs are read into locals first, so out may alias a or b.
     */
    public static void multiply(float[] out, float[] a, float[] b) {
        float ax = a[0], ay = a[1], az = a[2], aw = a[3];
        float bx = b[0], by = b[1], bz = b[2], bw = b[3];

        out[0] = ax * bw + ay * bz - az * by + aw * bx;
        out[1] = -ax * bz + ay * bw + az * bx + aw * by;
        out[2] = ax * by - ay * bx + az * bw + aw * bz;
        out[3] = -ax * bx - ay * by - az * bz + aw * bw;
    }

    public static float[] create() {
        // Returns zeros, not the identity; call setIdentity before using it as a rotation.
        return new float[4];
    }

    public static float length(float[] q) {
        return length4(q[0], q[1], q[2], q[3]);
    }

    /**
     * Writes the angle in radians to out[0] and the axis to out[1..3]; temp may be changed.
     */
    public static void toAxisAngle(float[] temp, float[] out) {
        if(temp[3] > 1) normalize(temp); // if w>1 acos and sqrt will produce errors, this cant happen if quaternion is normalised
        out[0] = (float) (2 * MathUtils.acos(temp[3]));
        // n is sin(angle/2); for w = 1 the angle is 0 and n is 0, so the fallback axis is used.
        float n = (float) Math.sqrt(1 - temp[3] * temp[3]);

        if (n < 0.001) {
            // if w is close to 1 the angle is so small the axis can be anything
            // (this also avoids dividing by 0)
            out[1] = 1f;
            out[2] = 0f;
            out[3] = 0f;
        } else {
            out[1] = temp[0] / n;
            out[2] = temp[1] / n;
            out[3] = temp[2] / n;
        }
    }

    public static void normalize(float[] temp) {
        float len = length(temp);
        if(len != 1) {
            len = 1 / len;
            temp[0] *= len;
            temp[1] *= len;
            temp[2] *= len;
            temp[3] *= len;
        }
    }
}
