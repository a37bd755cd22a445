/*
 * Indexed primitive that can unroll triangle strips into a flat triangle list. indices holds one
 * vertex count per strip, and resource holds the packed vertex indices. When indices is set,
 * convertIfNeeded rewrites resource as a triangle list, switches the type to 3 and replaces
 * indices. render passes the type, resource and indices to a Renderer3D's submitPrimitive.
 */
package com.b.e.n.scene;

import com.util.array.PrimitiveArrays;
import com.app.entity.CountedEntity;
import com.app.log.Preconditions;
import com.core.util.CloneUtil;

public class TriStripPrimitive extends CountedEntity {
    protected IntIndexArray resource;
    protected int primitiveType;
    protected short[] indices;
    protected short vertexCount;
    /**
     * Read-back offsets from the write position, alternating by step parity: strip a, b, c, d, e
     * becomes triangles (a, b, c), (c, b, d), (c, d, e).
     */
    private static final int[] EVEN_OFFSETS = {-1, -3};
    private static final int[] ODD_OFFSETS = {-3, -2};

    protected TriStripPrimitive(TriStripPrimitive source) {
        super(source);
        this.primitiveType = source.primitiveType;
        this.resource = (IntIndexArray) CloneUtil.cloneOf(source.resource);
        this.vertexCount = source.vertexCount;
        this.indices = (short[]) ((short[]) PrimitiveArrays.shallowCloneArray(source.indices));
    }

    protected TriStripPrimitive(NodeFactory factory) {
        super(factory, 407);
        // -1 means no type yet; typeToComponentCount maps it to 3.
        this.primitiveType = -1;
    }

    private static int countStripVertices(short[] indices, int primitiveType) {
        int componentCount = RenderUtil.typeToComponentCount(primitiveType);
        return RenderUtil.sumIndexOffsets(indices, componentCount);
    }

    // Unrolls each strip into independent triangles, reusing the previous two indices per step.
    private static short[] expandStrip(short[] indices, short[] data, int primitiveType) {
        int componentCount = RenderUtil.typeToComponentCount(primitiveType);
        int vertexCount = countStripVertices(indices, primitiveType);
        int stripCount = indices.length;
        int srcIdx = 0;

        int dstIdx;
        int i;
        // Output length is the triangle count times componentCount; with componentCount 3, a strip
        // of 5 indices needs 9 slots.
        short[] result = newShortArray(vertexCount * componentCount);
        dstIdx = 0;

        int triCount;
        for (triCount = 0; triCount < stripCount; ++triCount) {
            i = indices[triCount];

            int remaining;
            // The first componentCount indices of each strip are copied unchanged as its first
            // triangle.
            for (remaining = 0; remaining < componentCount; ++dstIdx) {
                result[dstIdx] = data[srcIdx];
                ++remaining;
                ++srcIdx;
            }

            remaining = i - componentCount;

            for (i = 0; i < remaining; ++i) {
                // Each later index forms a triangle with two earlier entries chosen by the parity
                // of i.
                result[dstIdx + 0] = result[dstIdx + EVEN_OFFSETS[i & 1]];
                result[dstIdx + 1] = result[dstIdx + 1 + ODD_OFFSETS[i & 1]];
                result[dstIdx + 2] = data[srcIdx];
                dstIdx += 3;
                ++srcIdx;
            }
        }

        return result;
    }

    private void convertStrip() {
        int componentCount = RenderUtil.typeToComponentCount(this.primitiveType);
        short[] resource = null;
        int primitiveType = 3;
        // Only component count 3 (any type other than 0, 1 or 2) is expanded, and a null resource
        // yields null. Other types go to throwUnimplemented, and if that call returns, the type
        // becomes -1.
        if (componentCount == 3) {
            IntIndexArray strip = this.resource;
            if (strip != null) {
                resource = expandStrip(this.indices, (short[]) strip.allocateArray(), this.primitiveType);
            }
        } else {
            Preconditions.throwUnimplemented("DrawPrimitiveController", "stripToSinglePrimitives");
            primitiveType = -1;
        }

        // Type 3 now names a triangle list. The indices are replaced through setIndices(0, null),
        // and flag 2 is added.
        this.setPrimitiveType(primitiveType);
        this.setResource(resource);
        this.setIndices(0, null);
        this.addFlags(2);
    }

    /**
     * Stride is 1, so the length is just count.
     */
    public static short[] newShortArray(int count) {
        byte stride = 1;
        short[] array = new short[count * stride];
        return array;
    }

    public void setIndices(int count, short[] indices) {
        // count is narrowed to short, so values above 32767 wrap.
        this.vertexCount = (short) count;
        this.indices = (short[]) ((short[]) PrimitiveArrays.shallowCloneArray(indices));
    }

    public void render(Renderer3D renderer) {
        renderer.submitPrimitive(this.primitiveType, this.resource, this.indices);
    }

    public void setResource(Object data) {
        IntIndexArray strip = this.resource;
        // Disposes the previous resource before replacing it. Null data leaves the resource null;
        // otherwise the factory builds a new one from data with this entity's locale.
        if (strip != null) strip.dispose();
        if (data == null) strip = null;
        else {
            NodeFactory factory = (NodeFactory) this.getShape();
            strip = factory.createUniform(data, this.getLocale());
        }

        this.resource = strip;
    }

    public void setPrimitiveType(int primitiveType) {
        this.primitiveType = primitiveType;
    }

    public void convertIfNeeded() {
        if (this.indices != null) {
            this.convertStrip();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        IntIndexArray resource = this.resource;
        // Disposes the owned resource on release.
        if (resource != null) resource.dispose();
    }

    @Override
    public Object copy() {
        return new TriStripPrimitive(this);
    }
}
