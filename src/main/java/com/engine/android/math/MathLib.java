/*
 * Overrides six SoftwareMath functions so that each one delegates directly to java.lang.Math or to
 * Float.intBitsToFloat.
 */
package com.engine.android.math;

import com.b.e.numeric.SoftwareMath;

public class MathLib extends SoftwareMath {
    @Override
    public double acos(double d) {
        return Math.acos(d);
    }

    @Override
    public double atan2(double d, double d2) {
        return Math.atan2(d, d2);
    }

    /**
     * Reinterprets the bits as an IEEE 754 float; for example, 0x3F800000 gives 1.0f.
     */
    @Override
    public float intBitsToFloat(int i) {
        return Float.intBitsToFloat(i);
    }

    @Override
    public double asin(double d) {
        return Math.asin(d);
    }

    @Override
    public double pow(double d, double d2) {
        return Math.pow(d, d2);
    }

    @Override
    public double atan(double d) {
        return Math.atan(d);
    }
}
