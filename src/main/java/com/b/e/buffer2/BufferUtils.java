/*
 * Static helpers that send every buffer allocation through one shared BufferAllocator and copy
 * strided runs between arrays and NIO buffers. allocateWith asks the allocator for a buffer and
 * then registers it, and allocate, allocateTyped and copyBuffer all go through it. setAllocator
 * must run first, because the field starts null and any allocation or release before then throws
 * NullPointerException. The put and get families copy a number of equal runs. When the stride
 * equals the run length, they do it as one bulk transfer.
 */
package com.b.e.buffer2;

import com.app.core.util.ArrayTypes;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class BufferUtils {
    /**
     * Process-wide and replaced only by setAllocator, so every caller shares whichever allocator
     * was set last.
     */
    private static BufferAllocator allocator;

    /**
     * Picks a view by ArrayTypes.typeCode: code 1 gives a short view, 2 an int view and 4 a float
     * view. Any other code returns the byte buffer itself, with no view made.
     */
    public static Buffer asTyped(ByteBuffer byteBuffer, int i) {
        switch (ArrayTypes.typeCode(i)) {
            case 1:
                return byteBuffer.asShortBuffer();
            case 2:
                return byteBuffer.asIntBuffer();
            case 4:
                return byteBuffer.asFloatBuffer();
            default:
                return byteBuffer;
        }
    }

    /**
     * Byte size is the element count times elementSize of the type. For example, 10 elements of a
     * 4-byte type request 40 bytes.
     */
    public static ByteBuffer allocate(int i, int i2, String str) {
        return allocateWith(i2 * ArrayTypes.elementSize(i), str);
    }

    public static ByteBuffer allocateTyped(int i, int i2, String str) {
        return allocate(i, i2, str);
    }

    public static ByteBuffer allocate(int i, String str) {
        return allocateWith(i, str);
    }

    /**
     * Registration follows allocation, so the allocator sees each buffer it hands out. The string
     * goes only to allocate.
     */
    public static ByteBuffer allocateWith(int i, String str) {
        ByteBuffer allocate = allocator.allocate(i, str);
        allocator.register(allocate);
        return allocate;
    }

    /**
     * A null source gives null with no allocation. Otherwise the copy gets the source's capacity.
     */
    public static ByteBuffer copyBuffer(ByteBuffer byteBuffer, String str) {
        if (byteBuffer == null) {
            return null;
        }
        ByteBuffer allocateWith = allocateWith(byteBuffer.capacity(), str);
        ((Buffer) byteBuffer).rewind();
        allocateWith.put(byteBuffer);
        ((Buffer) allocateWith).rewind();
        ((Buffer) byteBuffer).rewind();
        // Both buffers were rewound after the copy. The copy reads from 0, and the source's
        // earlier position is not kept but reset to 0.
        return allocateWith;
    }

    /**
     * Later allocations and releases use this allocator, including releases of buffers that came
     * from an earlier one.
     */
    public static void setAllocator(BufferAllocator bufferAllocator) {
        allocator = bufferAllocator;
    }

    public static void release(ByteBuffer byteBuffer) {
        allocator.clearBuffer(byteBuffer);
    }

    // Copies i5 runs of i2 elements; runs are i3 apart in the buffer, starting at i4
    public static void putBytes(ByteBuffer byteBuffer, byte[] bArr, int i, int i2, int i3, int i4, int i5) {
        // Equal stride and run length mean the runs touch, so one put moves i5*i2 bytes. For
        // example, runs of 3 with stride 3, taken 4 times, move 12 bytes starting at i4.
        if (i3 == i2) {
            ((Buffer) byteBuffer).position(i4);
            byteBuffer.put(bArr, i, i5 * i2);
            return;
        }
        // Each run sets the position, writes i2 bytes, and then advances the array offset by i2
        // and the buffer start by i3. With i2=2, i3=5 and i4=0, runs land at 0, 5 and 10, and the
        // bytes in between are left untouched.
        for (int i6 = 0; i6 < i5; i6 += 1) {
            ((Buffer) byteBuffer).position(i4);
            byteBuffer.put(bArr, i, i2);
            i += i2;
            i4 += i3;
        }
    }

    /**
     * Same scheme as putBytes, but offsets, strides and positions count floats, not bytes.
     */
    public static void putFloats(FloatBuffer floatBuffer, float[] fArr, int i, int i2, int i3, int i4, int i5) {
        if (i3 == i2) {
            ((Buffer) floatBuffer).position(i4);
            floatBuffer.put(fArr, i, i5 * i2);
            return;
        }
        for (int i6 = 0; i6 < i5; i6 += 1) {
            ((Buffer) floatBuffer).position(i4);
            floatBuffer.put(fArr, i, i2);
            i += i2;
            i4 += i3;
        }
    }

    /**
     * Same scheme as putBytes, counted in ints.
     */
    public static void putInts(IntBuffer intBuffer, int[] iArr, int i, int i2, int i3, int i4, int i5) {
        if (i3 == i2) {
            ((Buffer) intBuffer).position(i4);
            intBuffer.put(iArr, i, i5 * i2);
            return;
        }
        for (int i6 = 0; i6 < i5; i6 += 1) {
            ((Buffer) intBuffer).position(i4);
            intBuffer.put(iArr, i, i2);
            i += i2;
            i4 += i3;
        }
    }

    /**
     * Same scheme as putBytes, counted in shorts.
     */
    public static void putShorts(ShortBuffer shortBuffer, short[] sArr, int i, int i2, int i3, int i4, int i5) {
        if (i3 == i2) {
            ((Buffer) shortBuffer).position(i4);
            shortBuffer.put(sArr, i, i5 * i2);
            return;
        }
        for (int i6 = 0; i6 < i5; i6 += 1) {
            ((Buffer) shortBuffer).position(i4);
            shortBuffer.put(sArr, i, i2);
            i += i2;
            i4 += i3;
        }
    }

    /**
     * Reverse of putBytes: strided runs in the buffer are read into consecutive slots of the
     * array.
     */
    public static void getBytes(ByteBuffer byteBuffer, byte[] bArr, int i, int i2, int i3, int i4, int i5) {
        if (i3 == i2) {
            ((Buffer) byteBuffer).position(i4);
            byteBuffer.get(bArr, i, i5 * i2);
            return;
        }
        for (int i6 = 0; i6 < i5; i6 += 1) {
            ((Buffer) byteBuffer).position(i4);
            byteBuffer.get(bArr, i, i2);
            i += i2;
            i4 += i3;
        }
    }

    /**
     * Reverse of putFloats, counted in floats.
     */
    public static void getFloats(FloatBuffer floatBuffer, float[] fArr, int i, int i2, int i3, int i4, int i5) {
        if (i3 == i2) {
            ((Buffer) floatBuffer).position(i4);
            floatBuffer.get(fArr, i, i5 * i2);
            return;
        }
        for (int i6 = 0; i6 < i5; i6 += 1) {
            ((Buffer) floatBuffer).position(i4);
            floatBuffer.get(fArr, i, i2);
            i += i2;
            i4 += i3;
        }
    }

    /**
     * Reverse of putInts, counted in ints.
     */
    public static void getInts(IntBuffer intBuffer, int[] iArr, int i, int i2, int i3, int i4, int i5) {
        if (i3 == i2) {
            ((Buffer) intBuffer).position(i4);
            intBuffer.get(iArr, i, i5 * i2);
            return;
        }
        for (int i6 = 0; i6 < i5; i6 += 1) {
            ((Buffer) intBuffer).position(i4);
            intBuffer.get(iArr, i, i2);
            i += i2;
            i4 += i3;
        }
    }

    /**
     * Reverse of putShorts, counted in shorts.
     */
    public static void getShorts(ShortBuffer shortBuffer, short[] sArr, int i, int i2, int i3, int i4, int i5) {
        if (i3 == i2) {
            ((Buffer) shortBuffer).position(i4);
            shortBuffer.get(sArr, i, i5 * i2);
            return;
        }
        for (int i6 = 0; i6 < i5; i6 += 1) {
            ((Buffer) shortBuffer).position(i4);
            shortBuffer.get(sArr, i, i2);
            i += i2;
            i4 += i3;
        }
    }
}
