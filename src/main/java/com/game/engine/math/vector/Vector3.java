/*
 * Mutable three-float vector whose methods mostly overwrite this instance in place, with static
 * helpers on raw components. A 32-entry static pool hands out reusable temporaries: obtainTemp,
 * obtain and copyTemp advance a shared index, and releaseTemp or releaseTemps step it back.
 * Callers must therefore release exactly what they took, in stack order. Several methods are plain
 * aliases of others, such as sub, cross and rotateAbout.
 */
package com.game.engine.math.vector;

import com.b.e.numeric.MathUtils;

public class Vector3 extends VectorBase {
    private static final float[] scratch = new float[3];
    private static int poolIndex = 0;
    /**
     * Entries are created lazily and then reused; a 33rd unreleased temporary indexes past the
     * array and throws ArrayIndexOutOfBoundsException.
     */
    private static final Vector3[] pool = new Vector3[32];
    /**
     * The constants are ordinary mutable instances, so writing to one changes it for every user;
     * ORIGIN is the same object as ZERO.
     */
    public static final Vector3 UNIT_X = new Vector3(1, 0, 0);
    public static final Vector3 UNIT_Y = new Vector3(0, 1, 0);
    public static final Vector3 UNIT_Z = new Vector3(0, 0, 1);
    public static final Vector3 ZERO = new Vector3(0, 0, 0);
    public static final Vector3 ORIGIN = ZERO;
    public static final Vector3 NEG_UNIT_X = new Vector3(-1, 0, 0);
    public static final Vector3 NEG_UNIT_Y = new Vector3(0, -1, 0);
    public static final Vector3 NEG_UNIT_Z = new Vector3(0, 0, -1);
    public static final Vector3 ONE = new Vector3(1, 1, 1);
    public float x;
    public float y;
    public float z;

    public Vector3() {
    }

    public Vector3(float f, float f2, float f3) {
        this.x = f;
        this.y = f2;
        this.z = f3;
    }

    public Vector3(Vector3 vector3) {
        this.x = vector3.x;
        this.y = vector3.y;
        this.z = vector3.z;
    }

    public static float dotProduct(float f, float f2, float f3, float f4, float f5, float f6) {
        return (f * f4) + (f2 * f5) + (f3 * f6);
    }

    public static float length(float f, float f2, float f3) {
        float f4 = (f * f) + (f2 * f2) + (f3 * f3);
        // Squared lengths within 1e-5 of 1 return exactly 1, so normalize leaves near-unit vectors
        // untouched; for example, 1.000004 gives 1.
        return Math.abs(f4 - 1.0f) < 1.0E-5f ? 1.0f : (float) Math.sqrt(f4);
    }

    public static float lengthSquared(float f, float f2, float f3) {
        return (f * f) + (f2 * f2) + (f3 * f3);
    }

    public static Vector3 obtainTemp() {
        // Released entries keep their old values, so callers must set every component they read.
        if (pool[poolIndex] == null) {
            pool[poolIndex] = new Vector3();
        }
        int i = poolIndex;
        poolIndex = i + 1;
        return pool[i];
    }

    public static void releaseTemps(int i) {
        // Releasing more than was obtained makes poolIndex negative, and the next obtainTemp then
        // throws.
        poolIndex -= i;
    }

    public static void releaseTemp() {
        poolIndex--;
    }

    public static Vector3 obtain() {
        return obtainTemp();
    }

    public static Vector3 obtainCopy(Vector3 vector3) {
        return copyTemp(vector3);
    }

    /**
     * Allocates a new heap vector, unlike obtainCopy and copyTemp, which return pool entries that
     * must be released.
     */
    public static Vector3 copyOf(Vector3 vector3) {
        if (vector3 == null) {
            return null;
        }
        return new Vector3(vector3);
    }

    public static Vector3 copyTemp(Vector3 vector3) {
        if (vector3 == null) {
            return null;
        }
        Vector3 obtainTemp = obtainTemp();
        obtainTemp.copyFrom(vector3);
        return obtainTemp;
    }

    public static boolean isZero(float f, float f2, float f3) {
        return f == 0.0f && f2 == 0.0f && f3 == 0.0f;
    }

    public final float getComponent(int i) {
        // Index 1 reads y and 2 reads z; any other value, including 0 or an out-of-range number,
        // reads x.
        return i != 1 ? i != 2 ? this.x : this.z : this.y;
    }

    public final void setComponent(int i, float f) {
        // Uses the same mapping as getComponent: anything other than 1 or 2 writes x.
        if (i == 1) {
            this.y = f;
        } else if (i != 2) {
            this.x = f;
        } else {
            this.z = f;
        }
    }

    public final boolean isZero() {
        return this.x == 0.0f && this.y == 0.0f && this.z == 0.0f;
    }

    public final void setZero() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.z = 0.0f;
    }

    public final void setOne() {
        this.x = 1.0f;
        this.y = 1.0f;
        this.z = 1.0f;
    }

    public final void setAll(float f) {
        this.x = f;
        this.y = f;
        this.z = f;
    }

    public final void copyFrom(Vector3 vector3) {
        this.x = vector3.x;
        this.y = vector3.y;
        this.z = vector3.z;
    }

    public final void set(Vector3 vector3) {
        copyFrom(vector3);
    }

    public final void setFrom(Vector3 vector3) {
        copyFrom(vector3);
    }

    /**
     * Reads three consecutive floats starting at offset i, so the array needs at least i + 3
     * elements.
     */
    public final Vector3 readFrom(float[] fArr, int i) {
        int i2 = i + 1;
        this.x = fArr[i];
        int i3 = i2 + 1;
        this.y = fArr[i2];
        this.z = fArr[i3];
        return this;
    }

    public final float[] writeTo(float[] fArr, int i) {
        int i2 = i + 1;
        fArr[i] = this.x;
        int i3 = i2 + 1;
        fArr[i2] = this.y;
        fArr[i3] = this.z;
        return fArr;
    }

    public final void readNormalizedBytes(byte[] bArr, int i) {
        float f = (float) bArr[i + 0];
        float f2 = (float) bArr[i + 1];
        float f3 = (float) bArr[i + 2];
        // Positive values are divided by 127 and all others by 128, so 127 maps to 1.0, -128 to
        // -1.0 and -64 to -0.5.
        this.x = f > 0.0f ? f / 127.0f : f / 128.0f;
        this.y = f2 > 0.0f ? f2 / 127.0f : f2 / 128.0f;
        this.z = f3 > 0.0f ? f3 / 127.0f : f3 / 128.0f;
    }

    public final void readNormalizedShorts(short[] sArr, int i) {
        float f = (float) sArr[i + 0];
        float f2 = (float) sArr[i + 1];
        float f3 = (float) sArr[i + 2];
        // Shorts use the same scheme: 32767 maps to 1.0 and -32768 to -1.0.
        this.x = f > 0.0f ? f / 32767.0f : f / 32768.0f;
        this.y = f2 > 0.0f ? f2 / 32767.0f : f2 / 32768.0f;
        this.z = f3 > 0.0f ? f3 / 32767.0f : f3 / 32768.0f;
    }

    public final float[] toArray(float[] fArr) {
        return writeTo(fArr, 0);
    }

    public final void set(float f, float f2, float f3) {
        this.x = f;
        this.y = f2;
        this.z = f3;
    }

    public final void add(float f, float f2, float f3) {
        this.x += f;
        this.y += f2;
        this.z += f3;
    }

    public final void add(Vector3 vector3) {
        this.x += vector3.x;
        this.y += vector3.y;
        this.z += vector3.z;
    }

    public final void addVector(Vector3 vector3) {
        add(vector3);
    }

    public final void setSum(Vector3 vector3, Vector3 vector32) {
        this.x = vector3.x + vector32.x;
        this.y = vector3.y + vector32.y;
        this.z = vector3.z + vector32.z;
    }

    public final void setDifference(Vector3 vector3, Vector3 vector32) {
        this.x = vector3.x - vector32.x;
        this.y = vector3.y - vector32.y;
        this.z = vector3.z - vector32.z;
    }

    public final void sub(Vector3 vector3, Vector3 vector32) {
        setDifference(vector3, vector32);
    }

    public final void setSub(Vector3 vector3, Vector3 vector32) {
        setDifference(vector3, vector32);
    }

    public final void multiplyAdd(float f, float f2, float f3, float f4) {
        // Scales by f and then adds (f2, f3, f4); for example, (1, 2, 3) with f 2 and offsets (1,
        // 1, 1) becomes (3, 5, 7).
        this.x = (this.x * f) + f2;
        this.y = (this.y * f) + f3;
        this.z = (this.z * f) + f4;
    }

    public final void addScaled(Vector3 vector3, float f) {
        this.x += vector3.x * f;
        this.y += vector3.y * f;
        this.z += vector3.z * f;
    }

    public final void scale(float f) {
        this.x *= f;
        this.y *= f;
        this.z *= f;
    }

    public final void negate() {
        this.x = -this.x;
        this.y = -this.y;
        this.z = -this.z;
    }

    public final void abs() {
        this.x = Math.abs(this.x);
        this.y = Math.abs(this.y);
        this.z = Math.abs(this.z);
    }

    public final void setRotated(Vector3 vector3, float f) {
        rotate(vector3, (float) Math.cos((double) f), (float) Math.sin((double) f));
    }

    public final void rotate(Vector3 vector3, float f, float f2) {
        // Rotates the source's x and y in the xy plane by an angle given as cosine f and sine f2,
        // and copies z. For example, (1, 0, 5) with cos 0 and sin 1 becomes (0, 1, 5). Locals hold
        // the source components, so this vector may also be the source.
        float f3 = vector3.x;
        float f4 = vector3.y;
        this.x = (f3 * f) - (f4 * f2);
        this.y = (f4 * f) + (f3 * f2);
        this.z = vector3.z;
    }

    public final void setCross(float f, float f2, float f3, float f4, float f5, float f6) {
        // Writes the cross product of (f, f2, f3) and (f4, f5, f6).
        this.x = (f2 * f6) - (f3 * f5);
        this.y = (f3 * f4) - (f * f6);
        this.z = (f * f5) - (f2 * f4);
    }

    public final void setCrossProduct(Vector3 vector3, Vector3 vector32) {
        float f = vector3.y;
        float f2 = vector32.z;
        float f3 = vector3.z;
        this.x = (f * f2) - (vector32.y * f3);
        this.y = (f3 * vector32.x) - (vector3.x * f2);
        this.z = (vector3.x * vector32.y) - (f * vector32.x);
    }

    public final void cross(Vector3 vector3, Vector3 vector32) {
        setCrossProduct(vector3, vector32);
    }

    public final void setCrossOf(Vector3 vector3, Vector3 vector32) {
        setCrossProduct(vector3, vector32);
    }

    /**
     * Rotates this vector by angle radians about the unit axis (right-handed, Rodrigues' formula).
     */
    public final void rotateAround(Vector3 axis, float angle) {
        float c = (float) Math.cos((double) angle);
        float s = (float) Math.sin((double) angle);
        // All terms are computed from the original components before any component is written.
        // Example: (1, 0, 0) about UNIT_Z by pi/2 gives c 0, s 1, d 0 and cross (0, 1, 0), so the
        // result is (0, 1, 0).
        float d = dot(axis) * (1.0f - c);
        float cx = (axis.y * this.z) - (axis.z * this.y);
        float cy = (axis.z * this.x) - (axis.x * this.z);
        float cz = (axis.x * this.y) - (axis.y * this.x);
        this.x = (this.x * c) + (cx * s) + (axis.x * d);
        this.y = (this.y * c) + (cy * s) + (axis.y * d);
        this.z = (this.z * c) + (cz * s) + (axis.z * d);
    }

    public final void rotateAbout(Vector3 axis, float angle) {
        rotateAround(axis, angle);
    }

    public final float dot(Vector3 vector3) {
        return (this.x * vector3.x) + (this.y * vector3.y) + (this.z * vector3.z);
    }

    public final float lengthSquared() {
        return lengthSquared(this.x, this.y, this.z);
    }

    public final float length() {
        return length(this.x, this.y, this.z);
    }

    public final float normalize() {
        float length = length();
        // A zero vector stays unchanged, and the length before scaling is returned.
        if (length != 0.0f && length != 1.0f) {
            scale(1.0f / length);
        }
        return length;
    }

    public final void setLength(float f) {
        float length = length();
        // A zero vector has no direction to scale along and is left as is; for example, (3, 0, 4)
        // with target 10 is scaled by 2 to (6, 0, 8).
        if (length != 0.0f && length != f) {
            scale(f / length);
        }
    }

    public final int quantizedHash() {
        // The result comes from MathUtils.indexOfMax on the absolute components, so it ignores
        // signs: (-5, 1, 2) and (5, 1, 2) hash alike.
        return MathUtils.indexOfMax(Math.abs(this.x), Math.abs(this.y), Math.abs(this.z));
    }
}
