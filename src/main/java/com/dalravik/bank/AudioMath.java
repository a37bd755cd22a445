/*
 * Integer helpers for PCM sizes: a format code from bit depth and channels, bytes for a frame
 * count, a duration from a byte count, and a pan split into two gains.
 */
package com.dalravik.bank;

public abstract class AudioMath {
    // Maps bit depth (8/16) and channel count (1/2) to a format code 0..3
    public static int formatCode(int bitDepth, int channels) {
        // Stays -1 for any depth other than 8 or 16, or any channel count other than 1 or 2.
        int formatCode = -1;
        if (bitDepth != 8) {
            if (bitDepth == 16) {
                if (channels == 1) {
                    formatCode = 2;
                } else if (channels == 2) {
                    formatCode = 3;
                }
            }
        } else if (channels == 1) {
            formatCode = 0;
        } else if (channels == 2) {
            formatCode = 1;
        }
        return formatCode;
    }

    public static int durationMillis(int formatCode, int sampleRate, int byteCount) {
        // The divisor is bytes per second. For code 3 at 44100 it is 176400, so 352800 bytes give
        // 2000 ms. Long math keeps byteCount*1000 from overflowing, and a zero rate throws
        // ArithmeticException.
        return (int) ((byteCount * 1000L) / bytesOfFrames(formatCode, sampleRate));
    }

    public static void panToGains(float pan, float[] gains) {
        // The side the pan leans toward stays at 1 and the other side drops. For example, pan -0.5
        // gives gains 1 and 0.5. Values outside -1..1 are not clamped.
        if (pan < 0.0f) {
            gains[0] = 1.0f;
            gains[1] = pan + 1.0f;
        } else if (pan > 0.0f) {
            gains[0] = 1.0f - pan;
            gains[1] = 1.0f;
        } else {
            gains[0] = 1.0f;
            gains[1] = 1.0f;
        }
    }

    public static int bytesOfFrames(int formatCode, int frames) {
        switch (formatCode) {
            case 0:
                return frames;
            case 1:
                return frames * 2;
            case 2:
                return frames * 2;
            case 3:
                return frames * 4;
            default:
                return -1;
        }
    }
}
