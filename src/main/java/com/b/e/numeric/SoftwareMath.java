/*
 * Pure-Java versions of the math functions that MathUtils forwards to. These are arctangent from a
 * rational approximation with range reduction, arcsine and arccosine built on it, a two-argument
 * arctangent, hand decoding of IEEE 754 float bits, and a series-based power. asin calls atan,
 * acos calls asin and atan2 calls atan, all through this, so a subclass overriding atan changes
 * every one of them. intBitsToFloat scales through MathUtils.pow and so uses whichever
 * implementation is installed there.
 */
package com.b.e.numeric;

import com.app.log.Preconditions;

public class SoftwareMath {
    // Whole exponents use repeated multiplication; otherwise a^b is taken as exp(b * ln(a)) from two series.
    static double powSeries(double a, double b) {
        double termA = a - 1.0D;
        boolean convergent = true;
        // convergent ends up true only when |a-1| > 1, and that flag decides which ln series is
        // summed below.
        if (Math.sqrt(termA * termA) <= 1.0D) {
            convergent = false;
        }

        // A whole b uses b multiplications: a 3 with b 2 gives 9, and b 0 gives 1.
        if (b - Math.floor(b) == 0.0D) {
            double result = 1.0D;

            for (int i = 0; (double) i < b; i++) {
                result *= a;
            }

            return result;
        }
        else {
            // Both branches sum 29 terms of a series for ln(a). With m positive it is the
            // alternating series in x = a-1; with m negative it is the sum of ((a-1)/a)^n/n.
            int m = (convergent ? 1 : 0) * -2 + 1;
            termA = m > 0 ? termA : a / termA;
            double sum = m > 0 ? termA : 1.0D / termA;
            double m1 = -1.0D;

            int pow;
            double term;
            for (pow = 2; pow < 30; pow++) {
                double searchPow = termA;

                for (int j = 1; j < pow; j++) {
                    searchPow *= termA;
                }

                if (m < 0) {
                    term = 1.0D / ((double) pow * searchPow);
                }
                else {
                    term = searchPow / (double) pow;
                }

                if (m > 0) {
                    term *= m1;
                }

                sum += term;
                m1 *= -1.0D;
            }

            // sum now holds b·ln(a), and result adds exp's Taylor series up to the 30th power.
            sum *= b;
            double result = 1.0D + sum;

            for (pow = 2; pow <= 30; pow++) {
                termA = sum;

                for (int j = 1; j < pow; j++) {
                    termA *= sum;
                }

                // m1 is rebuilt as pow! on each pass, as 2 times pow down to 3.
                m1 = 2.0D;

                for (int k = pow; k > 2; --k) {
                    m1 *= (double) k;
                }

                result += termA / m1;
            }

            return result;
        }
    }

    /**
     * An odd rational form x·P(x²)/Q(x²), evaluated by Horner's rule. atanReduced calls it only
     * with arguments it has already reduced toward zero.
     */
    private static double atanRational(double x) {
        double a = 896.7859740366387D;
        double b = 1780.406316433197D;
        double c = 1153.029351540485D;
        double d = 268.42548195503974D;
        double e = 16.15364129822302D;
        double f = 896.7859740366387D;
        double g = 2079.33497444541D;
        double h = 1666.7838148816338D;
        double j = 536.2653740312153D;
        double k = 58.95697050844462D;
        double q = x * x;
        double top = (((e * q + d) * q + c) * q + b) * q + a;
        double bottom = ((((k + q) * q + j) * q + h) * q + g) * q + f;
        bottom = x * (top / bottom);
        return bottom;
    }

    /**
     * Expects x ≥ 0 and uses three bands. Small x goes in directly, large x uses atan(x) = π/2 −
     * atan(1/x), and the middle band uses atan(x) = π/4 + atan((x−1)/(x+1)), so every argument
     * passed to atanRational stays small.
     */
    private static double atanReduced(double x) {
        if (x < 0.41421356237309503D) {
            x = atanRational(x);
        }
        else if (x > 2.414213562373095D) {
            x = 1.5707963267948966D - atanRational(1.0D / x);
        }
        else {
            x = 0.7853981633974483D + atanRational((x - 1.0D) / (x + 1.0D));
        }

        return x;
    }

    public double acos(double fromCosine) {
        // Uses acos(x) = π/2 − asin(x). Inputs outside [-1, 1] and NaN give NaN.
        return fromCosine <= 1.0D && !(fromCosine < -1.0D) ? 1.5707963267948966D - this.asin(fromCosine) : Double.NaN;
    }

    /**
     * Works on |x| and restores the sign at the end. Up to 0.7 it uses atan(x/√(1−x²)); above that
     * it switches to π/2 − atan(√(1−x²)/x), so the quotient stays bounded as x nears 1. For
     * example, x = 1 gives π/2 − atan(0) = π/2.
     */
    public double asin(double fromSine) {
        int sign = fromSine < 0.0D ? 1 : 0;
        if (sign > 0) {
            fromSine = -fromSine;
        }
        if (fromSine <= 1.0D) {
            double cosine = Math.sqrt(1.0D - fromSine * fromSine);
            double angle = fromSine > 0.7D ? 1.5707963267948966D - this.atan(cosine / fromSine) : this.atan(fromSine / cosine);
            return sign > 0 ? -angle : angle;
        }
        else {
            return Double.NaN;
        }
    }

    public double atan(double fromTan) {
        // Uses odd symmetry: zero and negative inputs are negated, reduced, and the result is
        // negated back.
        return fromTan > 0.0D ? atanReduced(fromTan) : -atanReduced(-fromTan);
    }

    public double atan2(double fromTanY, double fromTanX) {
        double result;
        // When x is negligible next to y, so that y + x == y, the result is ±π/2 by y's sign; this
        // also covers x = 0 without dividing by it. Otherwise atan(y/x) is shifted by π into the
        // left half-plane for negative x, so (1, -1) gives −π/4 + π = 3π/4.
        if (fromTanY + fromTanX == fromTanY) {
            result = fromTanY >= 0.0D ? 1.5707963267948966D : -1.5707963267948966D;
        }
        else {
            result = this.atan(fromTanY / fromTanX);
            if (fromTanX < 0.0D) {
                if (result <= 0.0D) {
                    result += 3.1415927410125732D;
                }
                else {
                    result -= 3.1415927410125732D;
                }
            }
        }

        return result;
    }

    /**
     * Decodes single-precision bits by hand. The two infinity patterns map directly, and patterns
     * with all exponent bits set and a nonzero mantissa give NaN. Anything else becomes sign ×
     * significand × 2^(exponent − 150), where normal numbers add the implicit 24th bit and
     * exponent-zero numbers shift the mantissa left one place instead.
     */
    public float intBitsToFloat(int fromIntBits) {
        double d_val_0;
        int exponentOffset;
        int exponentBias;
        int _sign;
        if (fromIntBits == 2139095040) {
            d_val_0 = Float.POSITIVE_INFINITY;
        }
        else if (fromIntBits == -8388608) {
            d_val_0 = Float.NEGATIVE_INFINITY;
        }
        else if (fromIntBits < 2139095041 || fromIntBits > Integer.MAX_VALUE) {
            if (fromIntBits < -8388607 || fromIntBits > -1) {
                exponentOffset = fromIntBits >> 23 & 255;
                int mantissa = fromIntBits & 8388607;
                _sign = fromIntBits >> 31;
                int sign = _sign == 0 ? 1 : -1;
                int signMantissa = exponentOffset == 0 ? mantissa << 1 : mantissa | 8388608;
                exponentBias = 150;
                exponentOffset -= exponentBias;
                double d_val = (double) (sign * signMantissa);
                double powFactor = MathUtils.pow(2.0D, (double) exponentOffset);
                d_val_0 = d_val * powFactor;
            }
            else {
                d_val_0 = Float.NaN;
            }
        }
        else {
            d_val_0 = Float.NaN;
        }

        float fVal = (float) d_val_0;
        return fVal;
    }

    public double longBitsToDouble(long fromLongBits) {
        Preconditions.throwIllegalState("MathUtilExt", "longBitsToDouble", "Unimplemented!");
        return 0.0D;
    }

    public double pow(double a, double b) {
        if (b < 0.0D) {
            Preconditions.throwIllegalArgument("MathUtilExt", "pow", "This method is unreliable with negative exponents and needs to be overridden!");
            a = 1.0D / a;
            b *= -1.0D;
        }

        return powSeries(a, b);
    }
}
