/*
 * Base layer that fills its clip rectangle with one quad: applyClip clears the QuadBatch and adds
 * a single quad for the box. draw only renders that batch, so nothing changes on screen until the
 * next clip. Mix changes swap the batch's render state for a factory state block keyed from word
 * 4.
 */
package com.b.e.n.d.render;

import com.b.e.view.Graphics;
import com.b.e.view.RectUtils;
import com.b.e.n.scene.AbstractComponent;
import com.b.e.n.scene.ChildrenNode;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;

public class QuadLayer extends BaseLayer {
    private QuadBatch batch;

    protected QuadLayer(QuadLayer t) {
        super(t);
        this.batch = (QuadBatch) t.batch.copy();
    }

    public QuadLayer(NodeFactory builder, int flags, int mode, int startKey) {
        super(builder, flags, mode, startKey);
        // Masking out 16 undoes the bit toOffsetFlags adds, and no other input maps to 16, so this
        // equals fillFlags(startKey, false).
        this.batch = builder.createGroup(1, RenderFlags.toOffsetFlags(startKey,false)&~16);
        this.batch.setRenderState(builder.getStateBlock(startKey));
    }

    @Override
    public void draw(Graphics g, Transform t, int alpha) {
        Renderer3D kx = (Renderer3D) g;
        kx.setColorMixed(this.getMixedColor(), alpha);
        this.batch.render(kx, t, alpha);
    }

    @Override
    protected void applyClip(BoundingBox t) {
        this.batch.reset();
        this.batch.addQuad(t.minX, t.minY, t.maxX, t.maxY);
    }

    @Override
    public AbstractComponent getComponent() {
        return this.batch;
    }

    @Override
    protected void onMixChanged(int w) {
        super.onMixChanged(w);
        int data = RectUtils.setFlagBit(this.getWord(4), w);
        ChildrenNode t = ((NodeFactory) this.getShape()).getStateBlock(data);
        this.batch.setRenderState(t);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        this.batch.dispose();
    }

    @Override
    public Object copy() {
        return new QuadLayer(this);
    }
}
