/*
 * A static collection of numeric helpers: clamping, wrapping, interpolation and easing curves,
 * small combinatorics, weighted random choice, and array blending. Randomness comes from one
 * shared java.util.Random, which setSeed and reseed rebuild from the stored seed; that seed is
 * taken from the clock when the class loads. Inverse trig, pow and the bit conversions are
 * forwarded to the SoftwareMath instance held in impl, and halfAngleDivide and scaledHalfAngle
 * reach it through atan. The IdentityTransform provider is created lazily and can be replaced by
 * callers.
 */
package com.b.e.numeric;

import com.util.array.PrimitiveArrays;
import com.b.e.q.math.Quaternion;
import com.b.e.q.pool.Recyclable;
import com.b.e.q.pool.SharedPool;
import com.b.e.q.transform.IdentityTransform;
import com.b.e.q.transform.StaticTransform;

import java.util.Random;

public abstract class MathUtils {
    /**
     * Replaced as a whole by each reseed, which restarts the sequence from seed.
     */
    private static Random random;
    private static int seed = 0;
    private static IdentityTransform provider;
    public static final Recyclable defaultOrder;

    private static final String[] orderNames = {"ORDER_ROW_MAJOR", "ORDER_COLUMN_MAJOR"};
    public static final float[] zeroVector3 = new float[]{0.0f, 0.0f, 0.0f};
    /**
     * Copied by copyIdentity; the 1 sits in the last of the four slots.
     */
    public static final float[] identityVector4 = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
    private static SoftwareMath impl;

    public static float halfAngleDivide(float a, float b) {
        // Computes 2·atan(tan(a/2)/b). With b = 1 this returns a, up to the atan approximation,
        // for a in (-π, π).
        return (float) (atan(Math.tan(a * 0.5f) / (double) b) * 2.0);
    }

    public static float scaledHalfAngle(float a, float scale) {
        // Same shape as halfAngleDivide, but it multiplies the half-angle tangent by scale instead
        // of dividing.
        return (float) (atan(scale * Math.tan(a * 0.5f)) * 2.0);
    }

    public static float lerp(float start, float stop, float value) {
        // value 0 gives start and value 1 gives stop; values outside 0..1 extrapolate.
        return start + value * (stop - start);
    }

    public static float clamp(float x, float low, float high) {
        // NaN passes through unchanged, because both comparisons are false for it.
        if (x < low) {
            x = low;
        }
        else if (x > high) {
            x = high;
        }

        return x;
    }

    /**
     * Returns its input unchanged. blendArrays routes kinds 3 and 4 through it, so t is left as
     * given.
     */
    private static float identity(float val) {
        return val;
    }

    public static int clampInt(int x, int low, int high) {
        if (x < low) {
            x = low;
        }
        else if (x > high) {
            x = high;
        }

        return x;
    }

    public static float angleDifference(float angle1, float angle2) {
        // Gives the signed turn from angle1 to angle2 using a single 2π correction. For example,
        // 0.1 to 6.2 gives 6.1, which exceeds π and becomes about -0.183. Inputs more than 3π
        // apart stay outside (-π, π].
        float diff = angle2 - angle1;
        if (diff > 3.1415927f) {
            diff -= 6.2831855f;
        }
        else if (diff < -3.1415927f) {
            diff += 6.2831855f;
        }

        return diff;
    }

    /**
     * Normalises x to 0..1 over [low, high], bends it by c relative to center, then maps it back.
     * A c at or below center scales the value by c/center; a c above center pulls it toward 1 by
     * (c-center)/(1-center). Example: low 0, high 10, x 5, center 0.5 and c 0.25 give 0.5·0.5 =
     * 0.25, so the result is 2.5. A c of 0 returns low for any x.
     */
    public static float remapCurve(float low, float high, float x, float center, float c) {
        float curvedX = 0.0f;
        if (c != 0.0f) {
            float linearX = (x - low) / (high - low);
            float result;
            if (c <= center) {
                result = c / center;
                curvedX = result * linearX;
            }
            else {
                result = (c - center) / (1.0f - center);
                curvedX = lerp(linearX, 1.0f, result);
            }
        }

        return low + curvedX * (high - low);
    }

    public static float cosineInterp(float start, float stop, float value) {
        // Follows half a cosine wave: value 0 gives start, 0.5 gives the midpoint and 1 gives
        // stop, changing slowly at both ends.
        float lerpValue = (float) Math.cos((double) (value * 3.1415927f));
        lerpValue = (lerpValue - 1.0f) * -((stop - start) / 2.0f);
        return start + lerpValue;
    }

    public static float sineEaseIn(float start, float stop, float value) {
        // Maps value through sin(value·π/2): 0 gives start and 1 gives stop, with the steepest
        // change near 0.
        float lerpValue = (float) Math.sin(value * 1.5707964F);
        return start + lerpValue * (stop - start);
    }

    public static float sineEaseOut(float start, float stop, float value) {
        // Runs the other way: value 0 gives stop and value 1 gives start.
        float lerpValue = (float) Math.sin((1.0F - value) * 1.5707964F);
        return start + lerpValue * (stop - start);
    }

    /**
     * A num of 0 or below gives 1. An int holds at most 12!, so from 13 on the product wraps
     * silently.
     */
    public static int factorial(int num) {
        int result = 1;

        for (int i = 1; i <= num; i++) {
            result *= i;
        }

        return result;
    }

    public static final float maxAbs(float f1, float f2, float f3) {
        float a1 = Math.abs(f1);
        float a2 = Math.abs(f2);
        float a3 = Math.abs(f3);
        if (a1 > a2) {
            if (a1 > a3) {
                return a1;
            }
            else {
                return a3;
            }
        }
        else {
            if (a2 > a3) {
                return a2;
            }
            else {
                return a3;
            }
        }
    }

    /**
     * Ties go to the later index: (1,1,0) gives 1 and (2,0,2) gives 2.
     */
    public static final int indexOfMax(float f1, float f2, float f3) {
        if (f1 > f2) {
            if (f1 > f3) {
                return 0;
            }
            else {
                return 2;
            }
        }
        else if (f2 > f3) {
            return 1;
        }
        else {
            return 2;
        }
    }

    /**
     * Values below min go to bucket 0 and values above max go to the last bucket. Inside the
     * range, the span is cut into numBuckets-1 steps, and the 1e-5 nudge lifts values on or just
     * under a step boundary into the next bucket. With min 0, max 10 and 3 buckets, the step is 5,
     * so f = 5 gives 1 and f = 10 gives 2.
     */
    public static int bucketIndex(float f, float min, float max, int numBuckets) {
        if (f < min) {
            return 0;
        }
        else if (f > max) {
            return numBuckets - 1;
        }
        else {
            float jitter = 1.0E-5F;
            f += jitter;
            return (int) ((f - min) / ((max - min) / (float) (numBuckets - 1)));
        }
    }

    public static int weightedRandomIndex(float[] weights) {
        // Picks an index with probability proportional to its weight.
        float total = PrimitiveArrays.sumFloats(weights, 0, weights.length);
        return indexForWeight(weights, total);
    }

    /**
     * Draws find in [0, total) and returns the first index whose running sum reaches it. With
     * weights {1,3}, total 4 and find 2.5, the sums are 1 and then 4, so the result is 1. If find
     * is left above the final sum, by rounding or by a total larger than the true sum, the last
     * index is returned.
     */
    public static int indexForWeight(float[] weights, float total) {
        int num = weights.length;
        float find = randomFloat() * total;
        float sum = 0.0F;

        for (int i = 0; i < num; i++) {
            sum += weights[i];
            if (find <= sum) {
                return i;
            }
        }

        return num - 1;
    }

    /**
     * Computes k choose n from factorials, so the result is exact only while k! fits in an int (k
     * ≤ 12).
     */
    public static int binomial(int k, int n) {
        return k == n ? 1 : factorial(k) / (factorial(n) * factorial(k - n));
    }

    public static int wrapInt(int val, int min, int max) {
        int range = max - min;
        if (val < min) {
            // With [0,10), -3 becomes 7 and -10 becomes 0; range must not be 0.
            val += ((min - val - 1) / range + 1) * range;
        }
        else if (val >= max) {
            // Values at or above max wrap by remainder; with [0,10), 13 becomes 3.
            val = min + (val - max) % range;
        }

        return val;
    }

    /**
     * The float form of wrapInt, where a zero-width range returns min. Below min, an exact
     * multiple of range lands on min rather than max. With [0,10), -3 gives 7, -10 gives 0 and 13
     * gives 3.
     */
    public static float wrap(float val, float min, float max) {
        float range = max - min;
        if (range == 0.0F) {
            return min;
        }
        else {
            if (val < min) {
                float mod = (min - val) % range;
                val = mod != 0.0F ? min + range - mod : min;
            }
            else if (val >= max) {
                val = min + (val - max) % range;
            }

            return val;
        }
    }

    public static int randomInt(int max) {
        // Uniform in [0, max). Random.nextInt throws IllegalArgumentException when max is 0 or
        // below.
        return random.nextInt(max);
    }

    public static float randomSigned() {
        // Stretches [0,1) to [-1,1).
        return 2.0F * random.nextFloat() - 1.0F;
    }

    public static float randomFloat() {
        return random.nextFloat();
    }

    public static int lerpInt(int start, int stop, float value) {
        // Truncates toward zero, so lerpInt(0, 3, 0.5) gives 1.
        return (int) (start + (stop - start) * value);
    }

    public static boolean firstIsZero(float[] vector4) {
        return vector4[0] == 0.0F;
    }

    public static void copyIdentity(float[] rotation) {
        // rotation must have room for at least four floats.
        System.arraycopy(identityVector4, 0, rotation, 0, 4);
    }

    public static int rotationOffset(int axis) {
        switch (axis) {
            case 1:
                return 0;
            case 2:
                return -1;
            case 3:
                return 0;
            default:
                return 1;
        }
    }

    public static int reverseRotationOffset(int axis) {
        switch (axis) {
            case 1:
                return 1;
            case 2:
            default:
                return 0;
            case 3:
                return -1;
        }
    }

    /**
     * Restarts from the stored seed, so the same seed replays the same random sequence.
     */
    public static void reseed() {
        random = new Random((long) seed);
    }

    public static IdentityTransform getProvider() {
        // A StaticTransform is created on first use. After setProvider(null), the next call
        // creates a fresh one.
        if (provider == null) {
            provider = new StaticTransform();
        }

        return provider;
    }

    public static void setProvider(IdentityTransform p) {
        provider = p;
    }

    public static void setSeed(int s) {
        // Takes effect at once, because the generator is rebuilt right away.
        seed = s;
        reseed();
    }

    public static void setImpl(SoftwareMath i) {
        // The forwarding methods below read impl on every call, so a replacement applies to all
        // later calls. Passing null makes them throw NullPointerException.
        impl = i;
    }

    public static double acos(double fromCosine) {
        return impl.acos(fromCosine);
    }

    public static double asin(double fromSine) {
        return impl.asin(fromSine);
    }

    public static double atan(double fromTan) {
        return impl.atan(fromTan);
    }

    public static double atan2(double fromTanY, double fromTanX) {
        return impl.atan2(fromTanY, fromTanX);
    }

    public static float intBitsToFloat(int fromIntBits) {
        return impl.intBitsToFloat(fromIntBits);
    }

    public static double longBitsToDouble(long fromLongBits) {
        return impl.longBitsToDouble(fromLongBits);
    }

    public static double pow(double a, double b) {
        return impl.pow(a, b);
    }

    /**
     * Rounds halves away from zero: 2.5 gives 3 and -2.5 gives -3, whereas Math.round gives -2 for
     * -2.5.
     */
    public static float round(float a) {
        double d_val;
        if (a < 0.0D) {
            d_val = Math.ceil(a - 0.5F);
        }
        else {
            d_val = Math.floor(a + 0.5F);
        }

        return (float) d_val;
    }

    /**
     * Blends n floats from arrayA and arrayB into result by weight t, where t 0 copies A and t 1
     * copies B. Kind 5 copies A unless t is exactly 1. Kinds 2 and 4 treat each input as one
     * four-component quaternion and slerp them, ignoring n. Other kinds mix each component as
     * A·(1-t)+B·t, so t 0.25 with A 0 and B 8 gives 2.
     */
    public static void blendArrays(int kind, int n, float t, float[] arrayA, int offsetA, float[] arrayB, int offsetB, float[] result, int offsetResult) {
        if (kind == 3 || kind == 4) {
            t = identity(t);
        }

        if (t == 1.0F) {
            System.arraycopy(arrayB, offsetB, result, offsetResult, n);
        }
        else if (t == 0.0F || kind == 5) {
            System.arraycopy(arrayA, offsetA, result, offsetResult, n);
        }
        else {
            float inverse = 1.0F - t;
            if (kind != 2 && kind != 4) {
                // The loop header advances offsetResult while the body advances i and both source
                // offsets, keeping all four in step.
                for (int i = 0; i < n; offsetResult++) {
                    result[offsetResult] = arrayA[offsetA] * inverse + arrayB[offsetB] * t;
                    ++i;
                    ++offsetA;
                    ++offsetB;
                }
            }
            else {
                Quaternion.slerpInto(result, offsetResult, arrayA[offsetA + 0], arrayA[offsetA + 1], arrayA[offsetA + 2], arrayA[offsetA + 3], arrayB[offsetB + 0], arrayB[offsetB + 1], arrayB[offsetB + 2], arrayB[offsetB + 3], t);
            }
        }

    }

    static {
        // Runs at class load. It seeds from the low 32 bits of the clock and installs the default
        // SoftwareMath, so the trig helpers work without a call to setImpl.
        defaultOrder = SharedPool.getInstance();
        setSeed((int) System.currentTimeMillis());
        reseed();
        impl = new SoftwareMath();
    }
}
