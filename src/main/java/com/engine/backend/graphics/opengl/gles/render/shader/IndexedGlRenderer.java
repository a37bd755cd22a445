/*
 * A GlRenderer that draws from GL buffer objects. setRange binds slot 0 to the array-buffer target
 * and slot 1 to the element-array target, and records the handle in bufferSlots, which GlRenderer
 * checks before drawing. uploadBuffer and uploadBufferAt fill those targets, uploadIndices issues
 * one call per index run, and drawBuffersAt sets attribute pointers by offset. resetState unbinds
 * both targets.
 */
package com.engine.backend.graphics.opengl.gles.render.shader;

import com.game.platform.impl.graphics.g3d.gles.GlesVertexArray;
import com.b.e.q.transform2.UniformScale;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class IndexedGlRenderer extends GlRenderer {
    // array buffer and element array buffer targets
    private static final int[] bufferTargets = { 34962, 34963 };

    public IndexedGlRenderer(ColoredGlRenderer context) {
        super(context);
    }

    /**
     * With no data, a single call uses usage as the count from offset 0. Otherwise each run passes
     * its count and the byte offset q. For example, runs {6, 3} with two-byte indices use offsets
     * 0 and 12.
     */
    @Override
    public void uploadIndices(int p, int usage, int type, short[] data) {
        applyState();
        if (data == null) {
            gl.viewport(p, usage, type, 0);
        } else {
            final int length = data.length;
            int q = 0;
            GlApi layer = gl;
            int delta = type == 5121 ? 1 : 2;
            for (int i = 0; i < length; i++) {
                short value = data[i];
                layer.viewport(p, value, type, q);
                q += value * delta;
            }
        }
    }

    @Override
    protected final void uploadBuffer(int slot, ByteBuffer data, int p, int length) {
        // The whole buffer is rewound and uploaded with usage 35044, GL_STATIC_DRAW.
        gl.vertexAttribBuffer(bufferTargets[slot], p, ((Buffer) data).rewind(), 35044, length);
    }

    @Override
    protected final void uploadBufferAt(int slot, ByteBuffer handle, int p, int offset, int length) {
        // The ByteBuffer's position is moved to p before the sub-range is written at offset.
        gl.bufferSubData(bufferTargets[slot], p, offset, ((Buffer) handle).position(p), length);
    }

    /**
     * Unlike drawBuffers, the pointer for each attribute is set every time, using stride vbuffer0a
     * and the buffer's offsetX.
     */
    @Override
    protected void drawBuffersAt(GlesVertexArray[] vertexBuffers, UniformScale scale, UniformScale[] scales, int vbuffer0a) {
        ShaderProgram2 program2 = currentState2;
        int[] attrIndices = program2.attrIndices;
        int[] attrTypes = program2.attrTypes;
        final int length = attrIndices.length;
        drawCount = vertexBuffers[0].getVertexCount();
        int i, q = i = 0;
        for (; i < length; i++) {
            for (; attrTypes[i] != vertexBuffers[q].getComponentCount(); q++) {
            }
            int index = attrIndices[i];
            GlesVertexArray buffer = vertexBuffers[q];
            int comps = buffer.getElementSize();
            gl.vertexAttribPointer(index, comps, buffer.handle, buffer.hasFlag(32), vbuffer0a, buffer.offsetX);
            q++;
        }
        setScales(scale, scales);
    }

    @Override
    protected final void setRange(int slot, int vbuffer1a) {
        gl.bindBuffer(bufferTargets[slot], vbuffer1a);
        bufferSlots[slot] = vbuffer1a;
    }

    @Override
    protected void resetState() {
        super.resetState();
        // Both buffer targets are unbound so that bufferSlots agrees with GL after a reset.
        setRange(0, 0);
        setRange(1, 0);
    }
}
