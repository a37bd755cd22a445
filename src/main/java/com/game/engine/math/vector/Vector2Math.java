/*
 * Static helpers on two-element float arrays, plus shared constant vectors. normalize scales in
 * place and returns the length measured before scaling.
 */
package com.game.engine.math.vector;

public abstract class Vector2Math extends VectorBase {
    public static final float[] ZERO = {0.0f, 0.0f};
    public static final float[] UNIT_X = {1.0f, 0.0f};
    public static final float[] UNIT_Y = {0.0f, 1.0f};
    public static final float[] NEG_UNIT_X = {-1.0f, 0.0f};
    public static final float[] NEG_UNIT_Y = {0.0f, -1.0f};
    public static final float[] ONE = {1.0f, 1.0f};

    public static float length(float f, float f2) {
        // A squared length of exactly 1 skips sqrt; otherwise, for example, (3, 4) gives sqrt(25)
        // = 5.
        float f3 = (f * f) + (f2 * f2);
        return f3 == 1.0f ? 1.0f : (float) Math.sqrt(f3);
    }

    public static float length(float[] fArr) {
        float f = (fArr[0] * fArr[0]) + (fArr[1] * fArr[1]);
        return f == 1.0f ? 1.0f : (float) Math.sqrt(f);
    }

    public static void scale(float[] fArr, float f) {
        fArr[0] = fArr[0] * f;
        fArr[1] = fArr[1] * f;
    }

    public static float normalize(float[] fArr) {
        float length = length(fArr);
        // A zero-length vector is returned unchanged with length 0, which avoids a division by
        // zero.
        if (length != 0.0f && length != 1.0f) {
            scale(fArr, 1.0f / length);
        }
        return length;
    }
}
