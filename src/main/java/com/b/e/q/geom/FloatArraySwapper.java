/*
 * Swaps two points through the base swapper, then also swaps the entries of values at the same two
 * indices.
 */
package com.b.e.q.geom;

class FloatArraySwapper extends VertexSwapper {
    private float[] values;

    public FloatArraySwapper() {}

    @Override
    public void swap(int first, int second) {
        super.swap(first, second);
        float[] array = this.values;
        float value = array[first];
        array[first] = array[second];
        array[second] = value;
    }
}
