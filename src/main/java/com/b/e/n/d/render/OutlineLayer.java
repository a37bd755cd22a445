/*
 * Base layer drawn as a rectangle outline: each applyClip clears its RectPath and traces the four
 * edges of the given box. draw renders that path with the mixed color, and picking tests the ray
 * against it. Mix changes replace its render state with a factory state block keyed from word 4.
 */
package com.b.e.n.d.render;

import com.b.e.view.Graphics;
import com.b.e.view.RectUtils;
import com.b.e.n.scene.AbstractComponent;
import com.b.e.n.scene.ChildrenNode;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.scene.PickHelper;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.core.util.ValueSink;

public class OutlineLayer extends BaseLayer {
    private RectPath outline;

    protected OutlineLayer(OutlineLayer thisGox) {
        super(thisGox);
        // The copy gets its own RectPath object, so later clips on one layer do not touch the
        // other.
        this.outline = (RectPath) thisGox.outline.copy();
    }

    public OutlineLayer(NodeFactory builder, int flags, int mode, int startKey) {
        super(builder, flags, mode, startKey);
        // With bit 256 of word 2 cleared, renderSelf reports a hit only when the outline's sample
        // for the ray is below the stroke width.
        this.clearBits(2, 256);
        this.outline = builder.createTransform(4, RenderFlags.fillFlags(startKey,false));
        this.outline.setRenderState(builder.getStateBlock(startKey));
    }

    @Override
    public void draw(Graphics g, Transform t, int alpha) {
        Renderer3D kx = (Renderer3D) g;
        kx.setColorMixed(this.getMixedColor(), alpha);
        this.outline.render(kx, t, alpha);
    }

    @Override
    protected void applyClip(BoundingBox t) {
        // Reset first so the path holds only the newest four edges; otherwise every clip would add
        // four more.
        this.outline.reset();
        this.outline.drawRectOutline(t.minX, t.minY, t.maxX, t.maxY);
    }

    @Override
    public void renderSelf(Ray3D ray, float optimalDistance, ValueSink scratchAABB) {
        if (this.hasBits(2, 256) || this.outline.sample(ray) < this.getStrokeWidth()) {
            PickHelper.renderEntity(this, Vector3.UNIT_Z, optimalDistance, scratchAABB, 0);
        }
    }

    @Override
    public AbstractComponent getComponent() {
        return this.outline;
    }

    @Override
    protected void onMixChanged(int w) {
        super.onMixChanged(w);
        // The key follows the new mix value, so the outline takes the factory state block for word
        // 4 combined with w.
        int data = RectUtils.setFlagBit(this.getWord(4), w);
        ChildrenNode t = ((NodeFactory) this.getShape()).getStateBlock(data);
        this.outline.setRenderState(t);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        this.outline.dispose();
    }

    @Override
    public Object copy() {
        return new OutlineLayer(this);
    }
}
