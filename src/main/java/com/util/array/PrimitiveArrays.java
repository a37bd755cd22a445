/*
 * Static helpers for primitive and reference arrays: range searches, sums, fills, in-place shifts
 * and moves, clones, and typed copies between byte, short, int and float arrays. The array type is
 * found either by instanceof tests (lengthOfArray, cloneArray) or by integer codes from
 * ArrayTypes, which copyByTypes and convertCopyByTypes use to pick one element loop per source and
 * destination pair. copyIntoSized, resizeArray and convertCopyInto work out the length, allocate
 * through ArrayTypes.newArray when needed, and hand off to those dispatchers, which call the
 * per-pair loops later in the file. Converting loops pass each element through a SampleConverter,
 * while plain copy loops use Java casts. Range methods take (start, length), touch indices start
 * to start+length-1, and do no bounds checks of their own.
 */
package com.util.array;

import com.app.core.util.ArrayTypes;
import com.app.core.util.SampleConverter;

/**
 * Has no instance fields, and every method is static, so any instance carries no state.
 */
public class PrimitiveArrays {
    /**
     * Shared instance; because the class holds no state, calls through it behave the same as
     * static calls.
     */
    public static PrimitiveArrays instance = new PrimitiveArrays();

    /**
     * Protected, so code outside the package and its subclasses cannot construct it directly and
     * uses instance instead.
     */
    protected PrimitiveArrays() {
    }

    /**
     * Returns about 1.5 times the request with a floor of 2: required 0 or 1 gives 2, 2 gives 3, 7
     * gives 10 because the division truncates, 10 gives 15. The product is formed in int, so
     * requests above about Integer.MAX_VALUE / 3 wrap before the division.
     */
    public static int growCapacity(int required) {
        if (required < 2) {
            return 2;
        }
        return (required * 3) / 2;
    }

    /**
     * Treats list as segments laid end to end, whose lengths are given in order by sizes, and
     * returns the index of the first segment equal to target, or -1. Example: list [1,2,3,4,5],
     * sizes [2,3], target [3,4,5]: segment 0 has size 2 and is skipped with start moving to 2;
     * segment 1 has size 3 and mismatchInts finds no difference at list positions 2 to 4, so 1 is
     * returned.
     */
    public static int indexOfSegment(IntList list, IntList sizes, IntList target) {
        int n = sizes.size();
        // With no sizes there are no segments, so the arrays are never read and -1 is returned.
        if (n > 0) {
            int targetSize = target.size();
            int[] src = list.getArray();
            int[] tgt = target.getArray();
            // start is the offset of segment i in the list's array; it must advance by every
            // segment's size, matched or not, to stay aligned with the next segment.
            int start = 0;
            for (int i = 0; i < n; i++) {
                int size = sizes.get(i);
                // The size test runs first, so mismatchInts only compares equal-length segments
                // and never reads past a shorter one into its neighbour; an empty target matches
                // the first segment of size 0.
                if (size == targetSize && mismatchInts(src, start, tgt, 0, targetSize) == -1) {
                    return i;
                }
                start += size;
            }
        }
        return -1;
    }

    /**
     * Searches positions start to start+length-1 with target.equals, so target must be non-null
     * while list elements may be null; returns the first match, or -1, and length 0 always gives
     * -1.
     */
    public static int indexOfElement(ObjectList list, Object target, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            if (target.equals(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tests the concrete array class in turn; null and any class not listed here, such as Object[]
     * or float[][], give 0, so the copy helpers that size their work from this treat such arrays
     * as empty. For int[][] and int[][][] the result is the outer length only.
     */
    public static int lengthOfArray(Object array) {
        if (array instanceof byte[]) {
            return ((byte[]) array).length;
        }
        if (array instanceof short[]) {
            return ((short[]) array).length;
        }
        if (array instanceof int[]) {
            return ((int[]) array).length;
        }
        if (array instanceof long[]) {
            return ((long[]) array).length;
        }
        if (array instanceof float[]) {
            return ((float[]) array).length;
        }
        if (array instanceof double[]) {
            return ((double[]) array).length;
        }
        if (array instanceof int[][]) {
            return ((int[][]) array).length;
        }
        if (array instanceof int[][][]) {
            return ((int[][][]) array).length;
        }
        return 0;
    }

    /**
     * Gives the same result as lengthOfArray for every input.
     */
    public static int lengthOf(Object array) {
        return lengthOfArray(array);
    }

    /**
     * Searches the whole array; a null array throws NullPointerException when its length is read.
     */
    public static int indexOfChar(char[] array, char target) {
        return indexOfCharRange(array, target, 0, array.length);
    }

    /**
     * Returns the first index in start to start+length-1 holding target, else -1; a range reaching
     * past the array's end throws once the scan gets there without an earlier match.
     */
    public static int indexOfCharRange(char[] array, char target, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Whole-array form of indexOfIntRange.
     */
    public static int indexOfInt(int[] array, int target) {
        return indexOfIntRange(array, target, 0, array.length);
    }

    /**
     * Adds the values in int arithmetic, so a total beyond the int range wraps; length 0 gives 0.
     */
    public static int sumIntRange(int[] array, int start, int length) {
        int last = start + length;
        int total = 0;
        for (int i = start; i < last; i++) {
            total += array[i];
        }
        return total;
    }

    public static int indexOfIntRange(int[] array, int target, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares length pairs, first from firstFrom and second from secondFrom, and returns the
     * position of the first difference measured in first, not an offset: with firstFrom 2,
     * secondFrom 0 and a difference at the third pair it returns 4. It returns -1 when all pairs
     * agree, including when length is 0.
     */
    public static int mismatchInts(int[] first, int firstFrom, int[] second, int secondFrom, int length) {
        int last = firstFrom + length;
        int i = firstFrom;
        int j = secondFrom;
        while (i < last) {
            if (first[i] != second[j]) {
                return i;
            }
            i++;
            j++;
        }
        return -1;
    }

    /**
     * Counts the non-null slots in start to start+length-1; length 0 gives 0.
     */
    public static int countNonNull(Object[] array, int start, int length) {
        int last = start + length;
        int count = 0;
        for (int i = start; i < last; i++) {
            if (array[i] != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Identity search over the whole array: an object equal by equals but distinct is not found.
     */
    public static int indexOfRef(Object[] array, Object value) {
        return indexOfRefRange(array, value, 0, array.length);
    }

    /**
     * Uses == rather than equals, so value may be null and then matches the first null slot in the
     * range.
     */
    public static int indexOfRefRange(Object[] array, Object value, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds an array of the given type code with the same length as source, then copies source
     * into it with casts through copyIntoSized; the length never changes, and a null source gives
     * null.
     */
    public static Object resizeArray(Object source, int type) {
        if (source == null) {
            return null;
        }
        // The new array already has source's length, so copyIntoSized keeps it when lengthOfArray
        // recognises its class.
        return copyIntoSized(source, ArrayTypes.newArray(type, lengthOfArray(source)));
    }

    // Copies count elements between arrays of the given type codes (as returned by ArrayTypes.typeOf),
    // passing each element through the converter.
    public static Object convertCopyByTypes(Object source, int sourceFrom, int sourceType, Object dest, int destFrom, int destType, int count, SampleConverter converter) {
        // Each code is cast to a fixed array class: 0 to byte[], 1 to short[], 2 and 66 to int[],
        // 4 to float[]; an array of another class throws ClassCastException. Codes 2 and 66 share
        // int[] but route differently: every destination 66 goes to a scaleUp loop, and source 66
        // goes to shiftDown, normalize or passThrough.
        if (sourceType == 0) {
            if (destType == 0) {
                convertBytesToBytes((byte[]) source, sourceFrom, (byte[]) dest, destFrom, count, converter);
            } else if (destType == 1) {
                convertBytesToShorts((byte[]) source, sourceFrom, (short[]) dest, destFrom, count, converter);
            } else if (destType == 2) {
                convertBytesToInts((byte[]) source, sourceFrom, (int[]) dest, destFrom, count, converter);
            } else if (destType == 4) {
                convertBytesToFloats((byte[]) source, sourceFrom, (float[]) dest, destFrom, count, converter);
            } else if (destType == 66) {
                decodeBytesToInts((byte[]) source, sourceFrom, (int[]) dest, destFrom, count, converter);
            }
        } else if (sourceType == 1) {
            if (destType == 0) {
                convertShortsToBytes((short[]) source, sourceFrom, (byte[]) dest, destFrom, count, converter);
            } else if (destType == 1) {
                convertShortsToShorts((short[]) source, sourceFrom, (short[]) dest, destFrom, count, converter);
            } else if (destType == 2) {
                convertShortsToInts((short[]) source, sourceFrom, (int[]) dest, destFrom, count, converter);
            } else if (destType == 4) {
                convertShortsToFloats((short[]) source, sourceFrom, (float[]) dest, destFrom, count, converter);
            } else if (destType == 66) {
                decodeShortsToInts((short[]) source, sourceFrom, (int[]) dest, destFrom, count, converter);
            }
        } else if (sourceType == 2) {
            if (destType == 0) {
                convertIntsToBytes((int[]) source, sourceFrom, (byte[]) dest, destFrom, count, converter);
            } else if (destType == 1) {
                convertIntsToShorts((int[]) source, sourceFrom, (short[]) dest, destFrom, count, converter);
            } else if (destType == 2) {
                convertIntsToInts((int[]) source, sourceFrom, (int[]) dest, destFrom, count, converter);
            } else if (destType == 4) {
                convertIntsToFloats((int[]) source, sourceFrom, (float[]) dest, destFrom, count, converter);
            } else if (destType == 66) {
                decodeIntsToInts((int[]) source, sourceFrom, (int[]) dest, destFrom, count, converter);
            }
        } else if (sourceType == 4) {
            if (destType == 0) {
                convertFloatsToBytes((float[]) source, sourceFrom, (byte[]) dest, destFrom, count, converter);
            } else if (destType == 1) {
                convertFloatsToShorts((float[]) source, sourceFrom, (short[]) dest, destFrom, count, converter);
            } else if (destType == 2) {
                convertFloatsToInts((float[]) source, sourceFrom, (int[]) dest, destFrom, count, converter);
            } else if (destType == 4) {
                convertFloatsToFloats((float[]) source, sourceFrom, (float[]) dest, destFrom, count, converter);
            } else if (destType == 66) {
                decodeFloatsToInts((float[]) source, sourceFrom, (int[]) dest, destFrom, count, converter);
            }
        } else if (sourceType == 66) {
            // Source 66 has no byte or short destination; those pairs and unknown codes on either
            // side fall through, leaving dest unchanged.
            if (destType == 2) {
                mapIntsToInts((int[]) source, sourceFrom, (int[]) dest, destFrom, count, converter);
            } else if (destType == 4) {
                decodeIntsToFloats((int[]) source, sourceFrom, (float[]) dest, destFrom, count, converter);
            } else if (destType == 66) {
                translateIntsToInts((int[]) source, sourceFrom, (int[]) dest, destFrom, count, converter);
            }
        }
        // dest is returned whether or not any branch wrote to it.
        return dest;
    }

    // Copies count elements between primitive arrays, casting each element to the target's element type.
    public static Object copyByTypes(Object source, int sourceFrom, Object dest, int destFrom, int count) {
        // The codes come from the arrays themselves, so they always match the casts below; any
        // pair not listed, such as one with code 66, leaves dest unchanged.
        int sourceType = ArrayTypes.typeOf(source);
        int destType = ArrayTypes.typeOf(dest);
        if (sourceType == 0) {
            if (destType == 0) {
                // Same-type pairs use System.arraycopy, which copies correctly even when source
                // and dest are one array with overlapping ranges. Other pairs run element loops
                // with Java casts: int 300 becomes byte 44 and float 3.7 becomes int 3.
                System.arraycopy((byte[]) source, sourceFrom, (byte[]) dest, destFrom, count);
            } else if (destType == 1) {
                copyBytesToShorts((byte[]) source, sourceFrom, (short[]) dest, destFrom, count);
            } else if (destType == 2) {
                copyBytesToInts((byte[]) source, sourceFrom, (int[]) dest, destFrom, count);
            } else if (destType == 4) {
                copyBytesToFloats((byte[]) source, sourceFrom, (float[]) dest, destFrom, count);
            }
        } else if (sourceType == 1) {
            if (destType == 0) {
                copyShortsToBytes((short[]) source, sourceFrom, (byte[]) dest, destFrom, count);
            } else if (destType == 1) {
                System.arraycopy((short[]) source, sourceFrom, (short[]) dest, destFrom, count);
            } else if (destType == 2) {
                copyShortsToInts((short[]) source, sourceFrom, (int[]) dest, destFrom, count);
            } else if (destType == 4) {
                copyShortsToFloats((short[]) source, sourceFrom, (float[]) dest, destFrom, count);
            }
        } else if (sourceType == 2) {
            if (destType == 0) {
                copyIntsToBytes((int[]) source, sourceFrom, (byte[]) dest, destFrom, count);
            } else if (destType == 1) {
                copyIntsToShorts((int[]) source, sourceFrom, (short[]) dest, destFrom, count);
            } else if (destType == 2) {
                System.arraycopy((int[]) source, sourceFrom, (int[]) dest, destFrom, count);
            } else if (destType == 4) {
                copyIntsToFloats((int[]) source, sourceFrom, (float[]) dest, destFrom, count);
            }
        } else if (sourceType == 4) {
            if (destType == 0) {
                copyFloatsToBytes((float[]) source, sourceFrom, (byte[]) dest, destFrom, count);
            } else if (destType == 1) {
                copyFloatsToShorts((float[]) source, sourceFrom, (short[]) dest, destFrom, count);
            } else if (destType == 2) {
                copyFloatsToInts((float[]) source, sourceFrom, (int[]) dest, destFrom, count);
            } else if (destType == 4) {
                System.arraycopy((float[]) source, sourceFrom, (float[]) dest, destFrom, count);
            }
        }
        return dest;
    }

    /**
     * A null source gives null. When dest is null, a new array is created with destType and the
     * source's length, and the result goes into it.
     */
    public static Object convertCopyInto(Object source, int sourceType, Object dest, int destType, SampleConverter converter) {
        // Converts from index 0 across the whole source length; a dest passed in must be at least
        // that long and of the class its code selects, or the loop or cast throws.
        if (source == null) {
            return null;
        }
        // lengthOfArray gives 0 for a class it does not list, so such a source yields an empty
        // dest with nothing converted.
        int length = lengthOfArray(source);
        if (dest == null) {
            dest = ArrayTypes.newArray(destType, length);
        }
        return convertCopyByTypes(source, 0, sourceType, dest, 0, destType, length, converter);
    }

    /**
     * Copies all of source into target, reusing target only when its length equals source's;
     * otherwise, including a null target, a new array of source's own type code is made. A reused
     * target of another element type receives cast values, while a new one is an exact copy.
     * Callers must keep the returned array, since it may not be target.
     */
    public static Object copyIntoSized(Object source, Object target) {
        if (source == null) {
            return null;
        }
        int length = lengthOfArray(source);
        // Only length is compared, not element type, so an int[] target of the right length is
        // reused for a float[] source and gets truncated values.
        if (target == null || lengthOfArray(target) != length) {
            target = ArrayTypes.newArray(ArrayTypes.typeOf(source), length);
        }
        return copyByTypes(source, 0, target, 0, length);
    }

    /**
     * Copies only the top level: for a nested array the inner arrays are shared with source.
     */
    public static Object shallowCloneArray(Object source) {
        return cloneArray(source, false);
    }

    /**
     * Same as shallowCloneArray; a deep copy needs the two-argument form.
     */
    public static Object cloneArray(Object array) {
        return cloneArray(array, false);
    }

    // For nested arrays, deep copies each inner array; otherwise the inner arrays are shared.
    public static Object cloneArray(Object array, boolean deep) {
        Object result;
        // A null array, and any class not tested below such as Object[] or long[][], gives null
        // rather than an exception.
        if (array == null) {
            return null;
        }
        // Each one-level branch allocates a new array of the same length and copies every element,
        // so the result never shares storage with the input; deep has no effect here.
        if (array instanceof byte[]) {
            byte[] src = (byte[]) array;
            int length = src.length;
            byte[] copyOf = new byte[length];
            System.arraycopy(src, 0, copyOf, 0, length);
            result = copyOf;
        } else if (array instanceof short[]) {
            short[] src = (short[]) array;
            int length = src.length;
            short[] copyOf = new short[length];
            System.arraycopy(src, 0, copyOf, 0, length);
            result = copyOf;
        } else if (array instanceof int[]) {
            int[] src = (int[]) array;
            int length = src.length;
            int[] copyOf = new int[length];
            System.arraycopy(src, 0, copyOf, 0, length);
            result = copyOf;
        } else if (array instanceof long[]) {
            long[] src = (long[]) array;
            int length = src.length;
            long[] copyOf = new long[length];
            System.arraycopy(src, 0, copyOf, 0, length);
            result = copyOf;
        } else if (array instanceof float[]) {
            float[] src = (float[]) array;
            int length = src.length;
            float[] copyOf = new float[length];
            System.arraycopy(src, 0, copyOf, 0, length);
            result = copyOf;
        } else if (array instanceof double[]) {
            double[] src = (double[]) array;
            int length = src.length;
            double[] copyOf = new double[length];
            System.arraycopy(src, 0, copyOf, 0, length);
            result = copyOf;
        } else if (array instanceof int[][]) {
            int[][] src = (int[][]) array;
            int length = src.length;
            // The outer copy first takes the same row references as src; with deep set each row is
            // replaced by its own copy, and a null row stays null because cloning null gives null.
            int[][] copyOf = new int[length][];
            System.arraycopy(src, 0, copyOf, 0, length);
            if (deep) {
                for (int i = 0; i < length; i++) {
                    copyOf[i] = (int[]) shallowCloneArray(src[i]);
                }
            }
            result = copyOf;
        } else if (array instanceof float[][]) {
            float[][] src = (float[][]) array;
            int length = src.length;
            float[][] copyOf = new float[length][];
            System.arraycopy(src, 0, copyOf, 0, length);
            if (deep) {
                for (int i = 0; i < length; i++) {
                    copyOf[i] = (float[]) shallowCloneArray(src[i]);
                }
            }
            result = copyOf;
        } else if (array instanceof int[][][]) {
            int[][][] src = (int[][][]) array;
            int length = src.length;
            int[][][] copyOf = new int[length][][];
            System.arraycopy(src, 0, copyOf, 0, length);
            // Without deep, the result shares every int[][] element with src, so writes through
            // either reach the other.
            if (deep) {
                for (int i = 0; i < length; i++) {
                    // In the three-level case, each second-level array is cloned deeply as well.
                    copyOf[i] = (int[][]) cloneArray(src[i], true);
                }
            }
            result = copyOf;
        } else if (array instanceof float[][][]) {
            float[][][] src = (float[][][]) array;
            int length = src.length;
            float[][][] copyOf = new float[length][][];
            System.arraycopy(src, 0, copyOf, 0, length);
            if (deep) {
                for (int i = 0; i < length; i++) {
                    // This reaches the float[][] branch with deep set, so every innermost float[]
                    // is copied too.
                    copyOf[i] = (float[][]) cloneArray(src[i], true);
                }
            }
            result = copyOf;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Removes later duplicates in start to start+length-1, comparing each element by equals with
     * those before it, so the first occurrence of each value stays. Walking backward over
     * [a,b,a,c,b] from 0 with length 5: b at 4 is seen at 1 and removed, c at 3 is kept, a at 2 is
     * seen at 0 and removed, b at 1 is kept, and the loop stops at index 0.
     */
    public static void removeDuplicates(ObjectList list, int start, int length) {
        int i = (start + length) - 1;
        while (true) {
            int limit = start;
            // The loop ends once i reaches start, since the element at start has nothing before it
            // to match.
            if (i > limit) {
                // The search covers only start to i-1; a null element reaching indexOfElement
                // throws NullPointerException because equals is called on it.
                if (indexOfElement(list, list.get(i), start, i - start) != -1) {
                    list.removeIndex(i);
                }
                i--;
            } else {
                return;
            }
        }
    }

    /**
     * Copies the non-null values of the source range into target from targetStart with no gaps,
     * keeping their order, and returns how many were written: [x,null,y] puts x and y at
     * targetStart and targetStart+1 and returns 2. Target slots past that count keep their old
     * values.
     */
    public static int compactCopy(Object[] target, int targetStart, Object[] source, int start, int length) {
        int count = 0;
        for (int i = 0; i < length; i++) {
            Object value = source[start + i];
            if (value != null) {
                target[targetStart + count] = value;
                count++;
            }
        }
        return count;
    }

    /**
     * Sets every byte in start to start+length-1 to value.
     */
    public static void fillBytes(byte[] array, byte value, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            array[i] = value;
        }
    }

    // Moves the element at from to position to, shifting the elements in between.
    public static void removeAt(Object[] array, int from, int to) {
        // With [a,b,c,d], from 1 to 3 saves b, shifts c and d left to [a,c,d,d], then stores b at
        // 3 for [a,c,d,b]; from 3 to 1 saves d, shifts b and c right to [a,b,b,c], then stores d
        // at 1 for [a,d,b,c]. When from equals to, the else branch copies nothing.
        Object saved = array[from];
        if (from < to) {
            // The element is saved first because the shift overwrites its slot; arraycopy within
            // one array acts as if through a temporary copy, so the overlapping ranges keep
            // correct values.
            System.arraycopy(array, from + 1, array, from, to - from);
        } else {
            System.arraycopy(array, to, array, to + 1, from - to);
        }
        array[to] = saved;
    }

    /**
     * Shifts index to index+count-1 one place right, overwriting the slot at index+count, then
     * writes value at index; the array must be longer than index+count. Example: [5,6,7,0] with
     * index 1, count 2 and value 9 becomes [5,9,6,7].
     */
    public static void insertByte(byte[] array, int index, int count, byte value) {
        int hole = index + count;
        // Moving from the far end down means each value is copied before its slot is overwritten.
        while (hole > index) {
            array[hole] = array[hole - 1];
            hole--;
        }
        array[index] = value;
    }

    /**
     * Matches by identity, so only slots holding the very object from, or null slots when from is
     * null, become to.
     */
    public static void replaceRefs(Object[] array, Object from, Object to, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            if (from == array[i]) {
                array[i] = to;
            }
        }
    }

    /**
     * The converting loops share one shape: element from+k of input goes through the named
     * converter method and lands at start+k of output, for k from 0 to count-1; count 0 writes
     * nothing, and the converter alone decides each value.
     */
    public static void convertBytesToBytes(byte[] input, int from, byte[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toByte(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Widening byte to float is exact and keeps the sign: -128 becomes -128.0f.
     */
    public static void copyBytesToFloats(byte[] input, int from, float[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = input[i];
            i++;
            j++;
        }
    }

    /**
     * Picked by convertCopyByTypes for source code 0 and destination code 4.
     */
    public static void convertBytesToFloats(byte[] input, int from, float[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toFloat(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Widening sign-extends: byte -1 becomes int -1, not 255.
     */
    public static void copyBytesToInts(byte[] input, int from, int[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = input[i];
            i++;
            j++;
        }
    }

    public static void convertBytesToInts(byte[] input, int from, int[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toInt(input[i]);
            i++;
            j++;
        }
    }

    /**
     * The cast is a sign-extending widening, so -1 stays -1.
     */
    public static void copyBytesToShorts(byte[] input, int from, short[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = (short) input[i];
            i++;
            j++;
        }
    }

    public static void convertBytesToShorts(byte[] input, int from, short[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toShort(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Sets every float in start to start+length-1 to value.
     */
    public static void fillFloats(float[] array, float value, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            array[i] = value;
        }
    }

    /**
     * Copies the common prefix, the smaller of the two lengths, and returns target; a null source
     * leaves target as it was, while with a non-null source a null target throws
     * NullPointerException.
     */
    public static float[] copyFloatsBounded(float[] source, float[] target) {
        if (source != null) {
            System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
        }
        return target;
    }

    /**
     * Adds other[i] into array[i] over the same index range in both arrays, so other must also
     * reach start+length-1.
     */
    public static void addFloats(float[] array, float[] other, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            array[i] = array[i] + other[i];
        }
    }

    /**
     * Java narrows float to byte through int: 300.5f truncates to 300 and then keeps the low 8
     * bits, giving 44; NaN gives 0.
     */
    public static void copyFloatsToBytes(float[] input, int from, byte[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = (byte) input[i];
            i++;
            j++;
        }
    }

    public static void convertFloatsToBytes(float[] input, int from, byte[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toByte(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Picked for source and destination code 4.
     */
    public static void convertFloatsToFloats(float[] input, int from, float[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toFloat(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Negating 0.0f gives -0.0f, which compares equal to 0.0f with ==.
     */
    public static void negateFloats(float[] array, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            array[i] = -array[i];
        }
    }

    /**
     * Truncates toward zero, so -2.7f gives -2; NaN gives 0, and values beyond the int range clamp
     * to Integer.MIN_VALUE or Integer.MAX_VALUE.
     */
    public static void copyFloatsToInts(float[] input, int from, int[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = (int) input[i];
            i++;
            j++;
        }
    }

    public static void convertFloatsToInts(float[] input, int from, int[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toInt(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Goes through int and then keeps the low 16 bits: 70000.0f becomes 70000, then 4464.
     */
    public static void copyFloatsToShorts(float[] input, int from, short[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = (short) input[i];
            i++;
            j++;
        }
    }

    public static void convertFloatsToShorts(float[] input, int from, short[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toShort(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Keeps the low 8 bits: 300 gives 44 and 200 gives -56.
     */
    public static void copyIntsToBytes(int[] input, int from, byte[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = (byte) input[i];
            i++;
            j++;
        }
    }

    public static void convertIntsToBytes(int[] input, int from, byte[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toByte(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Widening int to float rounds above 2^24: 16777217 becomes 16777216.0f.
     */
    public static void copyIntsToFloats(int[] input, int from, float[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = input[i];
            i++;
            j++;
        }
    }

    public static void convertIntsToFloats(int[] input, int from, float[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toFloat(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Picked for source and destination code 2, where values pass through toInt rather than being
     * copied unchanged.
     */
    public static void convertIntsToInts(int[] input, int from, int[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toInt(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Keeps the low 16 bits: 70000 gives 4464 and 40000 gives -25536.
     */
    public static void copyIntsToShorts(int[] input, int from, short[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = (short) input[i];
            i++;
            j++;
        }
    }

    public static void convertIntsToShorts(int[] input, int from, short[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toShort(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Every slot in the range equal to from becomes to; other slots are left alone.
     */
    public static void replaceInts(int[] array, int from, int to, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            if (from == array[i]) {
                array[i] = to;
            }
        }
    }

    /**
     * Same rule as copyFloatsBounded: the shorter length decides the count, and a null source
     * returns target untouched.
     */
    public static int[] copyIntsBounded(int[] source, int[] target) {
        if (source != null) {
            System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
        }
        return target;
    }

    /**
     * Adds element by element in int arithmetic, so a sum past the int range wraps.
     */
    public static void addInts(int[] array, int[] other, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            array[i] = array[i] + other[i];
        }
    }

    /**
     * Reuses target only at the exact source length, otherwise allocates; the caller must keep the
     * returned array. A null source gives null even when target is non-null.
     */
    public static byte[] copyBytesInto(byte[] source, byte[] target) {
        if (source == null) {
            return null;
        }
        int size = source.length;
        if (target == null || target.length != size) {
            target = new byte[size];
        }
        System.arraycopy(source, 0, target, 0, size);
        return target;
    }

    /**
     * Same reuse rule as copyBytesInto.
     */
    public static long[] copyLongsInto(long[] source, long[] target) {
        if (source == null) {
            return null;
        }
        int size = source.length;
        if (target == null || target.length != size) {
            target = new long[size];
        }
        System.arraycopy(source, 0, target, 0, size);
        return target;
    }

    /**
     * The count test makes zero or negative counts return target untouched, where arraycopy would
     * throw IndexOutOfBoundsException for a negative count.
     */
    public static Object[] copyRefs(Object[] source, int from, Object[] target, int start, int count) {
        if (count > 0) {
            System.arraycopy(source, from, target, start, count);
        }
        return target;
    }

    /**
     * Copies the shorter of the two lengths, so neither array is read or written past its end; a
     * null source returns target.
     */
    public static Object[] copyRefsBounded(Object[] source, Object[] target) {
        if (source != null) {
            return copyRefs(source, 0, target, 0, Math.min(source.length, target.length));
        }
        return target;
    }

    /**
     * Keeps the low 8 bits: short 300 gives byte 44.
     */
    public static void copyShortsToBytes(short[] input, int from, byte[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = (byte) input[i];
            i++;
            j++;
        }
    }

    public static void convertShortsToBytes(short[] input, int from, byte[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toByte(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Widening short to float is exact and keeps the sign.
     */
    public static void copyShortsToFloats(short[] input, int from, float[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = input[i];
            i++;
            j++;
        }
    }

    public static void convertShortsToFloats(short[] input, int from, float[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toFloat(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Widening sign-extends, so short -1 stays -1.
     */
    public static void copyShortsToInts(short[] input, int from, int[] output, int start, int count) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = input[i];
            i++;
            j++;
        }
    }

    public static void convertShortsToInts(short[] input, int from, int[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toInt(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Picked for source and destination code 1.
     */
    public static void convertShortsToShorts(short[] input, int from, short[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.toShort(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Same reuse rule as copyBytesInto.
     */
    public static short[] copyShortsInto(short[] source, short[] target) {
        if (source == null) {
            return null;
        }
        int size = source.length;
        if (target == null || target.length != size) {
            target = new short[size];
        }
        System.arraycopy(source, 0, target, 0, size);
        return target;
    }

    /**
     * Whole-array form of indexOfEqualRange; target must be non-null.
     */
    public static int indexOfEqual(Object[] array, Object target) {
        return indexOfEqualRange(array, target, 0, array.length);
    }

    /**
     * Calls target.equals on each slot, so null slots are allowed but a null target throws
     * NullPointerException; indexOfRefRange matches by identity instead.
     */
    public static int indexOfEqualRange(Object[] array, Object target, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            if (target.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Like the other converting loops but through scaleUp; convertCopyByTypes sends every
     * destination code 66 to one of these scaleUp loops.
     */
    public static void decodeBytesToInts(byte[] input, int from, int[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.scaleUp(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Multiplies each element in the range by factor in place.
     */
    public static void scaleFloats(float[] array, float factor, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            array[i] = array[i] * factor;
        }
    }

    /**
     * scaleUp loop for source code 4.
     */
    public static void decodeFloatsToInts(float[] input, int from, int[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.scaleUp(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Reached when the source code is 66 and the destination is 4, using normalize per element.
     */
    public static void decodeIntsToFloats(int[] input, int from, float[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.normalize(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Same reuse rule as copyBytesInto: a new array unless target has source's exact length.
     */
    public static float[] cloneFloatsInto(float[] source, float[] target) {
        if (source == null) {
            return null;
        }
        int size = source.length;
        if (target == null || target.length != size) {
            target = new float[size];
        }
        System.arraycopy(source, 0, target, 0, size);
        return target;
    }

    /**
     * Adds left to right in float, so the result depends on order and small values can be lost
     * next to large ones; length 0 gives 0.0f.
     */
    public static float sumFloats(float[] array, int start, int length) {
        int last = start + length;
        float sum = 0.0f;
        for (int i = start; i < last; i++) {
            sum += array[i];
        }
        return sum;
    }

    /**
     * Same shifting as insertByte: [1,2,3,0] with index 0, count 3 and value 9 becomes [9,1,2,3].
     */
    public static void insertInt(int[] array, int index, int count, int value) {
        int hole = index + count;
        while (hole > index) {
            array[hole] = array[hole - 1];
            hole--;
        }
        array[index] = value;
    }

    /**
     * scaleUp loop reached for source code 2 and destination 66.
     */
    public static void decodeIntsToInts(int[] input, int from, int[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.scaleUp(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Same reuse rule as copyBytesInto.
     */
    public static int[] cloneIntsInto(int[] source, int[] target) {
        if (source == null) {
            return null;
        }
        int size = source.length;
        if (target == null || target.length != size) {
            target = new int[size];
        }
        System.arraycopy(source, 0, target, 0, size);
        return target;
    }

    /**
     * scaleUp loop for source code 1.
     */
    public static void decodeShortsToInts(short[] input, int from, int[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.scaleUp(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Compares only the overlapping prefix, so [1,2] against [1,2,3] gives -1; a NaN in either
     * array counts as a mismatch because NaN != NaN, while 0.0f and -0.0f compare equal.
     */
    public static int firstMismatchFloats(float[] first, float[] second) {
        int count = Math.min(first.length, second.length);
        for (int i = 0; i < count; i++) {
            if (first[i] != second[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stores the same reference in every slot of the range.
     */
    public static void fillRefs(Object[] array, Object value, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            array[i] = value;
        }
    }

    /**
     * Sets every int in start to start+length-1 to value.
     */
    public static void fillInts(int[] array, int value, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            array[i] = value;
        }
    }

    /**
     * shiftDown loop, reached when the source code is 66 and the destination is 2.
     */
    public static void mapIntsToInts(int[] input, int from, int[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.shiftDown(input[i]);
            i++;
            j++;
        }
    }

    /**
     * Null equals only null, and two non-null arrays are equal when their lengths and every
     * element match.
     */
    public static boolean equalInts(int[] first, int[] second) {
        if (first == null) {
            return second == null;
        }
        // Past the first test first is non-null, so this branch runs exactly when second is
        // non-null; a null second falls to the final false.
        if (second != null || first == null) {
            int size = first.length;
            if (size != second.length) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (first[i] != second[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Uses the arithmetic shift, which keeps the sign: -8 >> 1 gives -4. Java uses only the low 5
     * bits of amount, so 33 shifts by 1.
     */
    public static void shiftRightInts(int[] array, int amount, int start, int length) {
        int last = start + length;
        for (int i = start; i < last; i++) {
            array[i] = array[i] >> amount;
        }
    }

    /**
     * passThrough loop, reached when both codes are 66.
     */
    public static void translateIntsToInts(int[] input, int from, int[] output, int start, int count, SampleConverter converter) {
        int finish = from + count;
        int i = from;
        int j = start;
        while (i < finish) {
            output[j] = converter.passThrough(input[i]);
            i++;
            j++;
        }
    }
}
