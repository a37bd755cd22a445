/*
 * Swaps two points of two or three float components inside a strided float array, as a Swappable.
 */
package com.b.e.q.geom;

import com.engine.core.sort.Swappable;

abstract class VertexSwapper implements Swappable {
    private float[] data;
    private int offset;
    private int stride;
    private int components;

    /**
     * Swaps two points; nothing is done for more than three components.
     */
    @Override
    public void swap(int first, int second) {
        int base = this.offset;
        int step = this.stride;
        // offset counts points, not floats: with offset 2 and stride 3, point 1 starts at element
        // 9.
        int firstIndex = (first + base) * step;
        int secondIndex = (base + second) * step;
        int count = this.components;
        if (count <= 3) {
            float[] values = data;
            float x = values[firstIndex + 0];
            float y = values[firstIndex + 1];
            values[firstIndex + 0] = values[secondIndex + 0];
            values[firstIndex + 1] = values[secondIndex + 1];
            values[secondIndex + 0] = x;
            values[secondIndex + 1] = y;
            // For up to three components x and y are swapped; z is swapped only when there are
            // exactly three.
            if (count == 3) {
                firstIndex += 2;
                float z = values[firstIndex];
                secondIndex += 2;
                values[firstIndex] = values[secondIndex];
                values[secondIndex] = z;
            }
        }
    }
}
