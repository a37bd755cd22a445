/*
 * Static helpers on four-element float arrays treated as homogeneous coordinates. The POINT_
 * constants have w 1 and the VECTOR_ constants have w 0, while ONE3 has only three elements.
 */
package com.game.engine.math.vector;

public abstract class Vector4Math extends VectorBase {
    public static final float[] ZERO = {0.0f, 0.0f, 0.0f, 0.0f};
    public static final float[] ORIGIN_POINT = {0.0f, 0.0f, 0.0f, 1.0f};
    public static final float[] POINT_X = {1.0f, 0.0f, 0.0f, 1.0f};
    public static final float[] POINT_Y = {0.0f, 1.0f, 0.0f, 1.0f};
    public static final float[] POINT_Z = {0.0f, 0.0f, 1.0f, 1.0f};
    public static final float[] POINT_NEG_X = {-1.0f, 0.0f, 0.0f, 1.0f};
    public static final float[] POINT_NEG_Y = {0.0f, -1.0f, 0.0f, 1.0f};
    public static final float[] POINT_NEG_Z = {0.0f, 0.0f, -1.0f, 1.0f};
    public static final float[] VECTOR_X = {1.0f, 0.0f, 0.0f, 0.0f};
    public static final float[] VECTOR_Y = {0.0f, 1.0f, 0.0f, 0.0f};
    public static final float[] VECTOR_Z = {0.0f, 0.0f, 1.0f, 0.0f};
    public static final float[] VECTOR_NEG_X = {-1.0f, 0.0f, 0.0f, 0.0f};
    public static final float[] VECTOR_NEG_Y = {0.0f, -1.0f, 0.0f, 0.0f};
    public static final float[] VECTOR_NEG_Z = {0.0f, 0.0f, -1.0f, 0.0f};
    public static final float[] ONE3 = {1.0f, 1.0f, 1.0f};

    public static float[] create() {
        return new float[4];
    }

    public static void copy(float[] dst, float[] src) {
        System.arraycopy(src, 0, dst, 0, 4);
    }

    /**
     * Copies four floats from src at offset i into dst at offset o.
     */
    public static void copyAt(float[] dst, int o, float[] src, int i) {
        System.arraycopy(src, i, dst, o, 4);
    }

    public static void scale3(float[] v, float s) {
        // Only x, y and z are scaled, so w still marks a point or a direction.
        v[0] = v[0] * s;
        v[1] = v[1] * s;
        v[2] = v[2] * s;
    }

    public static void homogenize(float[] v) {
        // Divides x, y and z by w and sets w to 1; for example, (2, 4, 6, 2) becomes (1, 2, 3, 1).
        // A w of 0 gives infinite or NaN components.
        float inv = 1.0f / v[3];
        v[0] = v[0] * inv;
        v[1] = v[1] * inv;
        v[2] = v[2] * inv;
        v[3] = 1.0f;
    }
}
