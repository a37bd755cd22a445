/*
 * Vertex builder that turns rectangles into triangle geometry and also serves as a DrawCallback,
 * so a renderer can record drawRegion calls straight into it. addQuad writes positions at
 * vertexCursor and addQuadAt writes the matching texture coordinates at texCursor. Both follow the
 * layout picked by typeId and flags: a four-vertex strip with bridging vertices when typeId is 4,
 * otherwise six vertices for two triangles. drawRegion converts a pixel region to normalized
 * coordinates and goes through addRotatedQuad, which calls both writers in turn.
 */
package com.b.e.n.d.render;

import com.b.e.view.RectUtils;
import com.b.e.n.scene.AbstractComponent;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.VertexBuilder;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.DrawCallback;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.PointUtil;

public class QuadBatch extends VertexBuilder implements DrawCallback {
    /**
     * Scratch boxes shared by every instance; each addRotatedQuad call overwrites tmpDst and
     * tmpSrc, so their contents hold only until the next call.
     */
    private static final BoundingBox TMP_RECT = new BoundingBox();
    private static final BoundingBox2 tmpDst = new BoundingBox2();
    private static final BoundingBox2 tmpSrc = new BoundingBox2();
    /**
     * Strip-mode memory of the previous quad: lastY holds its minY, lastLeft its maxX and
     * lastRight its maxY. Float.MAX_VALUE in lastY, set by reset, means no quad yet, so no bridge
     * is written.
     */
    private float lastY;
    private float lastLeft;
    private float lastRight;

    public QuadBatch(QuadBatch thisGox) {
        super(thisGox);
        this.lastY = thisGox.lastY;
        this.lastLeft = thisGox.lastLeft;
        this.lastRight = thisGox.lastRight;
    }

    public QuadBatch(NodeFactory builder, int flags, int mode) {
        super(builder, mode);
        this.setLevel(flags);
    }

    public final void addQuad(float minX, float minY, float maxX, float maxY) {
        float[] vertices = this.vertexData;
        short stride = this.stride;
        if (this.typeId == 4) {
            float previousY = this.lastY;
            // in strip mode, bridge to the previous quad with two degenerate vertices unless it continues seamlessly
            if (previousY != Float.MAX_VALUE && (minY != previousY || minX != this.lastLeft || maxY != this.lastRight)) {
                vertices[this.vertexCursor] = this.lastLeft;
                vertices[this.vertexCursor + 1] = this.lastRight;
                this.vertexCursor += stride;
                vertices[this.vertexCursor] = minX;
                vertices[this.vertexCursor + 1] = minY;
                this.vertexCursor += stride;
            }
            this.lastY = minY;
            this.lastLeft = maxX;
            this.lastRight = maxY;
            vertices[this.vertexCursor] = minX;
            vertices[this.vertexCursor + 1] = minY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = minX;
            vertices[this.vertexCursor + 1] = maxY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = maxX;
            vertices[this.vertexCursor + 1] = minY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = maxX;
            vertices[this.vertexCursor + 1] = maxY;
        } else if ((this.flags & 2) != 0) {
            vertices[this.vertexCursor] = minX;
            vertices[this.vertexCursor + 1] = minY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = minX;
            vertices[this.vertexCursor + 1] = maxY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = maxX;
            vertices[this.vertexCursor + 1] = minY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = maxX;
            vertices[this.vertexCursor + 1] = minY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = minX;
            vertices[this.vertexCursor + 1] = maxY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = maxX;
            vertices[this.vertexCursor + 1] = maxY;
        } else {
            vertices[this.vertexCursor] = minX;
            vertices[this.vertexCursor + 1] = maxY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = minX;
            vertices[this.vertexCursor + 1] = minY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = maxX;
            vertices[this.vertexCursor + 1] = maxY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = maxX;
            vertices[this.vertexCursor + 1] = maxY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = minX;
            vertices[this.vertexCursor + 1] = minY;
            this.vertexCursor += stride;
            vertices[this.vertexCursor] = maxX;
            vertices[this.vertexCursor + 1] = minY;
        }
        // Each branch leaves the cursor on its last vertex; this one advance moves it past that
        // vertex for every layout.
        this.vertexCursor += stride;
    }

    public final void addRotatedQuad(float minX, float minY, float maxX, float maxY, float fx, float fy, float left, float top, float right, float bottom, int orientation) {
        // Zero origin and zero orientation need no transform, so the rectangle is written as
        // given.
        if (fx == 0.0F && fy == 0.0F && orientation == 0) {
            this.addQuad(minX, minY, maxX, maxY);
        } else {
            BoundingBox2 tmp = tmpDst;
            BoundingBox2 src = tmpSrc;
            src.minX = minX;
            src.minY = minY;
            src.maxX = maxX;
            src.maxY = maxY;
            // The rectangle is transformed by origin (fx, fy) and orientation into tmpDst, and
            // only its resulting min and max corners become the quad.
            RectUtils.transformRect(src, tmp, fx, fy, orientation);
            this.addQuad(tmp.minX, tmp.minY, tmp.maxX, tmp.maxY);
        }

        // Texture coordinates follow at offset 0 with divide true, so texCursor advances past this
        // quad; orientation also selects the corner order for them.
        this.addQuadAt(0, true, left, top, right, bottom, orientation);
    }

    /**
     * Writes texture coordinates for one quad starting offset pairs past texCursor; width and
     * height are used as the far u and v edges, since drawRegion passes u2 and v2 there. When
     * divide is true, texCursor ends one vertex past the quad.
     */
    public final void addQuadAt(int offset, boolean divide, float left, float top, float width, float height, int c) {
        float[] vertices = this.vertexData;
        short stride = this.stride;
        int index = this.texCursor + offset * 2;
        if (this.typeId == 4) {
            // Past the start of the buffer, two vertex slots are skipped, the same count addQuad
            // uses for a bridge.
            if (this.typeId == 4 && index > 0) {
                index += stride * 2;
            }

            if (c == 0) {
                vertices[index] = left;
                vertices[index + 1] = top;
                index += stride;
                vertices[index] = left;
                vertices[index + 1] = height;
                index += stride;
                vertices[index] = width;
                vertices[index + 1] = top;
                index += stride;
                vertices[index] = width;
                vertices[index + 1] = height;
            } else {
                int[] order = quadIndexOrder[0 + c];
                int target = index + order[0] * stride;
                vertices[target] = left;
                vertices[target + 1] = top;
                target = index + order[1] * stride;
                vertices[target] = width;
                vertices[target + 1] = top;
                target = index + order[2] * stride;
                vertices[target] = width;
                vertices[target + 1] = height;
                target = index + order[3] * stride;
                vertices[target] = left;
                vertices[target + 1] = height;
                index += stride * 3;
            }
        } else {
            // Swapping the v edges here matches addQuad's non-flag-2 vertex order, whose positions
            // have minY and maxY swapped.
            if ((this.flags & 2) == 0) {
                float t = height;
                height = top;
                top = t;
            }

            if (c == 0) {
                vertices[index] = left;
                vertices[index + 1] = top;
                index += stride;
                vertices[index] = left;
                vertices[index + 1] = height;
                index += stride;
                vertices[index] = width;
                vertices[index + 1] = top;
                index += stride;
                vertices[index] = width;
                vertices[index + 1] = top;
                index += stride;
                vertices[index] = left;
                vertices[index + 1] = height;
                index += stride;
                vertices[index] = width;
                vertices[index + 1] = height;
            } else {
                int[] order = quadIndexOrder[0 + c];
                int target = index + order[0] * stride;
                vertices[target] = left;
                vertices[target + 1] = top;
                target = index + order[1] * stride;
                vertices[target] = width;
                vertices[target + 1] = top;
                target = index + order[2] * stride;
                vertices[target] = width;
                vertices[target + 1] = height;
                target = index + order[3] * stride;
                vertices[target] = left;
                vertices[target + 1] = height;
                // fill the duplicated triangle corners from the ones just written
                int source = index + stride * 3;
                // Slots 3, 4 and 5 must repeat slot 2, slot 1 and the fourth corner, as in
                // addQuad's six-vertex order. Slot 3 is copied to slot 5 before it is overwritten
                // from slot 2, and slot 4 then takes slot 1.
                target = index + stride * 5;
                vertices[target] = vertices[source];
                vertices[target + 1] = vertices[source + 1];
                target -= stride * 2;
                source -= stride;
                vertices[target] = vertices[source];
                vertices[target + 1] = vertices[source + 1];
                target += stride;
                source -= stride;
                vertices[target] = vertices[source];
                vertices[target + 1] = vertices[source + 1];
                // Moves index to the sixth vertex so divide advances texCursor past all six.
                index += stride * 5;
            }
        }

        if (divide) {
            this.texCursor = index + stride;
        }

    }

    @Override
    public void drawRegion(Bitmap2 texture, float regionX, float regionY, float regionWidth, float regionHeight, int rotation, float x, float y, float width, float height, float originX, float originY, byte[] args) {
        // A different texture sets the new context and resets the batch, which drops the quads
        // recorded so far and the strip memory.
        if (texture != this.context7) {
            this.setContext(texture);
            this.reset();
        }

        int imageWidth = texture.getWidth();
        int imageHeight = texture.getHeight();
        // Pixel region to 0..1 coordinates; for example, region (32, 0, 16, 16) on a 64x64 texture
        // gives u1 0.5, v1 0, u2 0.75, v2 0.25.
        float u1 = regionX / (float) imageWidth;
        float v1 = regionY / (float) imageHeight;
        float u2 = u1 + regionWidth / (float) imageWidth;
        float v2 = v1 + regionHeight / (float) imageHeight;
        // Per-vertex colors are appended only when the batch has color storage and the caller
        // supplies bytes.
        if (this.colorBytes != null && args != null) {
            this.appendColors(args, 0);
        }

        this.addRotatedQuad(x, y, x + width, y + height, originX, originY, u1, v1, u2, v2, rotation);
    }

    public final void transform(BoundingBox2 src, BoundingBox2 out) {
        // Rewrites the points in vertexData in place using src and out, then adds flag 1.
        PointUtil.transformPointsAffine(this.vertexData, this.vertexData, this.stride, src, out);
        this.addFlags(1);
    }

    public boolean isSameAs(QuadBatch animationTween) {
        if (!super.equivalentTo(animationTween)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equivalentTo(AbstractComponent b) {
        // Only another QuadBatch can match; the comparison itself is the superclass equivalentTo,
        // reached through isSameAs.
        if (b instanceof QuadBatch) {
            QuadBatch other = (QuadBatch) b;
            return this.isSameAs(other);
        } else {
            return false;
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Restores the no-previous-quad sentinel so the first quad after a reset gets no bridge.
        this.lastY = Float.MAX_VALUE;
    }

    @Override
    public Object copy() {
        return new QuadBatch(this);
    }
}
