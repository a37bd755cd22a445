/*
 * Vertex attribute array for integer index data, registered under type id 422, which is the id
 * NodeFactory.createBufferObject requests for component type 4; float access is refused.
 */
package com.b.e.n.scene;

import com.app.log.Preconditions;

public abstract class IntIndexArray extends VertexAttributeArray {
    protected IntIndexArray(NodeFactory differentTimeSteps, int base) {
        super(differentTimeSteps, 422, base);
    }

    protected IntIndexArray(IntIndexArray differentTimeSteps) {
        super(differentTimeSteps);
    }

    @Override
    public final void putFloats(int differentTimeSteps, float[] base, int strides, int arrayStride) {
        // Float data is refused through Preconditions.throwIllegalState, both for this write and
        // for getFloats below.
        Preconditions.throwIllegalState("IdxArray", "setVertices", "Data of type float is not supported!");
    }

    @Override
    public final void getFloats(float[] differentTimeSteps, int base, int strides) {
        Preconditions.throwIllegalState("IdxArray", "setVertices", "Data of type float is not supported!");
    }
}
