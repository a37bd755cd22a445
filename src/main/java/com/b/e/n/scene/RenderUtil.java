/*
 * Static helpers for primitive drawing: they map a primitive type to its component count, total
 * the triangle counts of strips, and split a clip rectangle for stereo output. The class also
 * builds three shared sample converters of size 65536. Its static block takes a default format
 * from MathUtils and stores that format's size as the default format id.
 */
package com.b.e.n.scene;

import com.app.core.util.BitMath;
import com.app.core.util.SampleConverter;
import com.app.core.util.ScaledConverter;
import com.app.core.util.SignedConverter;
import com.app.core.util.UnsignedConverter;
import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.geom.Shape;
import com.b.e.q.transform.IdentityTransform;

public abstract class RenderUtil {
    public static final SampleConverter bufferPoolSmall = new SignedConverter(65536);
    public static final SampleConverter bufferPoolMedium = new UnsignedConverter(65536);
    public static final SampleConverter bufferPoolLarge = new ScaledConverter(65536);
    protected static final IdentityTransform defaultFormat;
    public static final int DEFAULT_FORMAT_ID;
    public static final int DEFAULT_ALIGNMENT;
    private static final short[] QUAD_TRIANGLES;
    private static final short[] QUAD_OUTLINE;

    /**
     * Type 0 gives 1, types 1 and 2 give 2, and every other type, including -1, gives 3.
     */
    public static int typeToComponentCount(int primitiveType) {
        byte fallback = 3;
        int count;
        switch (primitiveType) {
            case 1:
            case 2:
                count = 2;
                break;
            case 0:
                count = 1;
                break;
            default:
                count = fallback;
        }

        return count;
    }

    /**
     * Adds each entry's value minus componentCount, plus one per entry. With componentCount 3, a
     * strip of n indices counts n - 2 triangles: indices {4, 5} give 2 + 1 + 2 = 5.
     */
    public static int sumIndexOffsets(short[] indices, int componentCount) {
        int numIndices = indices.length;
        int total = numIndices;

        for (int i = 0; i < numIndices; ++i) {
            total += indices[i] - componentCount;
        }

        return total;
    }

    // Stereo types other than 0, 1 and 3 render into one half of the clip rect.
    public static void copyViewport(Rect2D clipRect, Rect2D stripRect, int stripType, int current) {
        int left = clipRect.x;
        int width = 0;
        switch (stripType) {
            case 0:
            case 1:
            case 3:
                stripRect.setFromShape((Shape) clipRect);
                break;
            case 2:
            default:
                // Only a non-zero current starts the strip half a width to the right. Clip x 0 and
                // width 801 give strips at x 0 or 400, each 400 wide, so the odd pixel is dropped.
                if (current != 0) width = clipRect.width / 2;
                stripRect.x = left + width;
                stripRect.y = clipRect.y;
                stripRect.width = clipRect.width / 2;
                stripRect.height = clipRect.height;
        }

    }

    static {
        defaultFormat = MathUtils.getProvider();
        DEFAULT_FORMAT_ID = defaultFormat.getSize();
        DEFAULT_ALIGNMENT = BitMath.repeatPattern(64, 2);
        // Two triangles share the edge between corners 1 and 2 to cover a four-corner quad; the
        // outline visits corners 0, 1, 3, 2 and returns to 0.
        QUAD_TRIANGLES = new short[]{0, 1, 2, 2, 1, 3};
        QUAD_OUTLINE = new short[]{0, 1, 3, 2, 0};
    }
}
