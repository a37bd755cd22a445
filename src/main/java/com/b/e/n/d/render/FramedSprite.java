/*
 * Animated tile that caches its current frame's quads in a QuadBatch. Frame changes set bit 2 of
 * word 3; the next draw then rebuilds the batch by drawing the superclass into it. Every draw
 * renders the batch with the caller's transform and alpha.
 */
package com.b.e.n.d.render;

import com.b.e.view.Graphics;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;
import com.zaldarel.draw.AnimatedTile;
import com.zaldarel.draw.DrawCallback;
import com.b.e.q.transform2.DefaultPaint;
import com.b.e.q.transform2.Transform;

public class FramedSprite extends AnimatedTile {
    private QuadBatch batch;

    public FramedSprite(NodeFactory entityBuilder, int firstFrame, int frameCount, int flags) {
        super(entityBuilder, firstFrame, frameCount, flags);
        // Set before the batch exists so that the first draw records it.
        setBits(3, 2);
        this.batch = entityBuilder.createGroup(0, RenderFlags.toOffsetFlags(flags, true));
        this.batch.setRenderState(entityBuilder.createStateBlock(flags));
    }

    @Override
    public void draw(Graphics g, Transform parentTransform, int alpha) {
        Renderer3D t = (Renderer3D) g;
        if (this.hasBits(3, 2)) {
            this.clearBits(3, 2);
            DrawCallback previous = t.getEffect();

            // rebuild the batch by drawing into it
            t.setEffect(this.batch);
            this.batch.reset();
            super.draw(t, DefaultPaint.IDENTITY, 255);

            t.setEffect(previous);

            // Skipped when bit 4 of word 4 is set, leaving the batch's own state block in place.
            if (!this.hasBits(4, 4)) {
                this.batch.setRenderState(((NodeFactory) this.getShape()).release(this.batch.getRenderState()));
            }
        }
        t.setColorMixed(this.getMixedColor(), alpha);

        this.batch.render(t, parentTransform, alpha);
    }

    @Override
    protected void setFrameIndex(int i) {
        super.setFrameIndex(i);
        // Any frame switch makes the recorded quads stale.
        setBits(3, 2);
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        QuadBatch current = this.batch;

        if (current != null) {
            current.dispose();
        }
    }
}
