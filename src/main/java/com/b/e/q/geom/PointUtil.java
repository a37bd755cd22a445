package com.b.e.q.geom;

public abstract class PointUtil {
    private static final FloatArraySwapper swapper = new FloatArraySwapper();

    /**
     * Finds which of the first {@code index} points, stored as consecutive
     * pairs, is nearest to (x1, x2).
     * @return Index of the nearest point, or -1 if there are none.
     */
    public static int findNearestIndex(float[] points, int stride, int index, float x1, float x2) {
        int cursor = 0;
        int nearest = -1;
        float nearestDistance = Float.MAX_VALUE;
        // Points are read as packed x,y pairs; stride is never used.
        for (int i = 0; i < index; i++) {
            float dx = points[cursor++] - x1;
            float dy = points[cursor++] - x2;
            float distance = dx * dx + dy * dy;
            // Squared distance is enough for comparing and saves a square root; a tie keeps the
            // earlier point.
            if (distance < nearestDistance) {
                nearest = i;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    /**
     * Maps the points from their own bounds into the target bounds.
     */
    public static float[] transformPointsPooled(float[] source, float[] dest, int offset, int count, int dimensions, int stride, BoundingBox target) {
        BoundingBox sourceBounds = BoundingBox.obtainPooled();
        sourceBounds.reset();
        // The points' own bounding box is the source space, so the result fills the target box
        // exactly.
        sourceBounds.renderFloats(null, source, offset, count, dimensions, stride);
        float[] result = transformPointsByMatrix(source, dest, dimensions, stride, sourceBounds, target);
        // Released after the mapping, so the pooled bounds are no longer used.
        BoundingBox.clearPool();
        return result;
    }

    /**
     * Maps points from one box into another; a new array is made when {@code dest} is null.
     */
    public static float[] transformPointsByMatrix(float[] source, float[] dest, int dimensions, int stride, BoundingBox from, BoundingBox to) {
        if (dest == null) {
            dest = new float[source.length];
        }
        // A zero source width or height gives a division by zero, which results in Infinity or NaN
        // coordinates.
        float scaleX = to.width() / from.width();
        float scaleY = to.height() / from.height();
        // For a 3D point, z is scaled by the height ratio, not by depth.
        float scaleZ = dimensions == 2 ? 0.0F : to.height() / from.height();
        int skip = stride - dimensions;
        int next;
        // skip jumps over the values beyond the coordinates; for example, stride 5 with 3
        // dimensions skips 2.
        for (int i = 0; i < source.length; i = next + skip) {
            dest[i] = to.minX + (source[i] - from.minX) * scaleX;
            i++;
            dest[i] = to.minY + (source[i] - from.minY) * scaleY;
            next = i + 1;
            if (dimensions == 3) {
                dest[next] = to.minZ + (source[next] - from.minZ) * scaleZ;
                next++;
            }
        }
        return dest;
    }

    public static float[] transformPointsStrided(float[] source, float[] dest, int stride, BoundingBox from, BoundingBox to) {
        float[] result = transformPointsAffine(source, dest, stride, BoundingBox2.fromRect(from), BoundingBox2.fromRect(to));
        // Releases the two pooled rectangles made by fromRect above.
        BoundingBox2.trimPool(2);
        return result;
    }

    /**
     * Maps 2D points from one rectangle into another; a new array is made when {@code dest} is null.
     */
    public static float[] transformPointsAffine(float[] source, float[] dest, int stride, BoundingBox2 from, BoundingBox2 to) {
        if (dest == null) {
            dest = new float[source.length];
        }
        float scaleX = to.width() / from.width();
        float scaleY = to.height() / from.height();
        int skip = stride - 2;
        // Each step advances by stride; for example, stride 4 maps entries 0–1, then entries 4–5.
        for (int i = 0; i < source.length; i = i + 1 + skip) {
            dest[i] = to.minX + (source[i] - from.minX) * scaleX;
            i++;
            dest[i] = to.minY + (source[i] - from.minY) * scaleY;
        }
        return dest;
    }
}
