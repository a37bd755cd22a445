/*
 * A sprite entity whose geometry lives in a QuadBatch made by the builder at construction.
 * addSegment and drawTileRegion append geometry and invalidate the tree, reset clears it, setIndex
 * sets the batch level, and draw sets the mixed color and then renders the batch. The batch is
 * also returned as the node's component and is disposed when the node is released.
 */
package com.b.e.view.scene.render;

import com.b.e.n.d.render.QuadBatch;
import com.b.e.n.d.render.RenderFlags;
import com.b.e.n.scene.AbstractComponent;
import com.b.e.n.scene.HasComponent;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;
import com.b.e.q.transform2.Transform;
import com.b.e.view.Graphics;
import com.zaldarel.draw.AbstractSpriteEntity;

/**
 * Sprite node (kind 117) drawn as a list of textured triangles kept in a QuadBatch, which is also
 * exposed as its component. Callers clear it with reset and add one triangle per segment.
 */
public class SceneLayer extends AbstractSpriteEntity implements HasComponent {
    private final QuadBatch batch;

    /**
     * Copy constructor; the batch is copied, not shared, so each layer disposes its own.
     */
    public SceneLayer(SceneLayer other) {
        super(other);
        this.batch = (QuadBatch) other.batch.copy();
    }

    public SceneLayer(NodeFactory builder, int flags) {
        super(builder, flags);
        // The batch and its render state are both derived from the same flags given to the entity.
        this.batch = builder.createGroup(1, RenderFlags.toOffsetFlags(flags, true));
        this.batch.setRenderState(builder.createStateBlock(flags));
    }

    /**
     * Adds one triangle; each corner is given as its position followed by its texture position.
     */
    @Override
    public void addSegment(int x0, int y0, float u0, float v0, float x1, float y1, float u1, float v1, float x2, float y2, float u2, float v2) {
        // The first corner arrives as ints and the other corners as floats; all are passed to
        // setQuad as floats.
        this.batch.setQuad(x0, y0, u0, v0, x1, y1, u1, v1, x2, y2, u2, v2);
        // Each change invalidates the tree here; a change made directly on the batch returned by
        // getComponent does not.
        this.invalidateTree();
    }

    /**
     * A frame region is added as one axis-aligned quad from (x0, y0) to (x1, y1).
     */
    @Override
    public void drawTileRegion(int index, int flags, float x0, float y0, float x1, float y1, float x2, float y2) {
        this.batch.addQuad(x0, y0, x1, y1);
        this.invalidateTree();
    }

    /**
     * The index is the number of triangles the layer holds; a batch level holds two.
     */
    @Override
    public void setIndex(int index) {
        super.setIndex(index);
        // The level is rounded up: 3 triangles give level 2, 4 give 2, and 0 give 0.
        this.batch.setLevel((index + 1) / 2);
    }

    /**
     * Drops every triangle added so far.
     */
    @Override
    public void reset() {
        this.batch.reset();
        this.invalidateTree();
    }

    @Override
    public void draw(Graphics g, Transform t, int alpha) {
        // The Graphics passed in must be a Renderer3D, or this cast throws ClassCastException.
        Renderer3D kx = (Renderer3D) g;
        kx.setColorMixed(this.getMixedColor(), alpha);
        this.batch.render(kx, t, alpha);
    }

    @Override
    public final AbstractComponent getComponent() {
        return this.batch;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Disposed after the superclass release; because copies own separate batches, releasing
        // one layer never frees another's.
        this.batch.dispose();
    }

    @Override
    public Object copy() {
        return new SceneLayer(this);
    }
}
