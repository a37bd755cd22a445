/*
 * Polygon sprite whose visible content is one line segment held in a RectPath: setRect clears the
 * path and adds a segment between the two given corners. draw and picking both go through that
 * path. Mix changes swap its render state for a factory state block keyed from word 4.
 */
package com.b.e.n.d.render;

import com.b.e.view.Graphics;
import com.b.e.view.RectUtils;
import com.b.e.n.scene.AbstractComponent;
import com.b.e.n.scene.ChildrenNode;
import com.b.e.n.scene.HasComponent;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;
import com.zaldarel.draw.PolygonSprite;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.scene.PickHelper;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.core.util.ValueSink;

public class ClippedRectLayer extends PolygonSprite implements HasComponent {
    private RectPath outline;

    public ClippedRectLayer(ClippedRectLayer thisGox) {
        super(thisGox);
        this.outline = (RectPath) thisGox.outline.copy();
    }

    public ClippedRectLayer(NodeFactory builder, int flags, int mode, int startKey) {
        super(builder, flags, mode, startKey);
        this.outline = builder.createTransform(1, RenderFlags.fillFlags(startKey, false));
        this.outline.setRenderState(builder.getStateBlock(startKey));
    }

    @Override
    protected BoundingBox computeBounds(BoundingBox b, BoundingBox src) {
        this.outline.draw(src);
        return src;
    }

    @Override
    public void setRect(float x, float y, float x2, float y2) {
        // Resetting first keeps segments from piling up; without it every setRect would append
        // another segment to the earlier ones.
        this.onReset();
        super.setRect(x, y, x2, y2);
        this.outline.drawLine(x, y, x2, y2);
    }

    @Override
    public void draw(Graphics g, Transform t, int alpha) {
        Renderer3D kx = (Renderer3D) g;
        kx.setColorMixed(this.getMixedColor(), alpha);
        this.outline.render(kx, t, alpha);
    }

    @Override
    public void renderSelf(Ray3D ray, float optimalDistance, ValueSink scratchAABB) {
        // A hit is reported when bit 256 of word 2 is set, or otherwise when the outline's sample
        // for the ray falls below the stroke width.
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
        // The state block key is word 4 combined with w by setFlagBit, so the outline's state
        // follows the new mix value.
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
    public void onReset() {
        super.onReset();
        this.outline.reset();
    }

    @Override
    public Object copy() {
        return new ClippedRectLayer(this);
    }

}
