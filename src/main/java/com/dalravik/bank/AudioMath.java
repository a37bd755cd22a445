package com.dalravik.bank;

public abstract class AudioMath {
    // Maps bit depth (8/16) and channel count (1/2) to a format code 0..3
    public static int bytesPerSample(int i, int i2) {
        int i3 = -1;
        if (i != 8) {
            if (i == 16) {
                if (i2 == 1) {
                    i3 = 2;
                } else if (i2 == 2) {
                    i3 = 3;
                }
            }
        } else if (i2 == 1) {
            i3 = 0;
        } else if (i2 == 2) {
            i3 = 1;
        }
        return i3;
    }

    /**
     * Example: code 3 at rate 44100 gives 176400 per second, so 352800 bytes last 2000 ms; an
     * unknown code divides by -1.
     */
    public static int durationMillis(int i, int i2, int i3) {
        return (int) ((i3 * 1000L) / channelsToSamples(i, i2));
    }

    /**
     * Negative pan lowers the right gain, positive lowers the left; -0.25 gives {1.0, 0.75}.
     */
    public static void panToGains(float f, float[] fArr) {
        if (f < 0.0f) {
            fArr[0] = 1.0f;
            fArr[1] = f + 1.0f;
        } else if (f > 0.0f) {
            fArr[0] = 1.0f - f;
            fArr[1] = 1.0f;
        } else {
            fArr[0] = 1.0f;
            fArr[1] = 1.0f;
        }
    }

    /**
     * Multiplies by bytes per frame for the code: 1, 2, 2 or 4; unknown codes give -1.
     */
    public static int channelsToSamples(int i, int i2) {
        switch (i) {
            case 0:
                return i2;
            case 1:
                return i2 * 2;
            case 2:
                return i2 * 2;
            case 3:
                return i2 * 4;
            default:
                return -1;
        }
    }
}
