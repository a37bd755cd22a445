package com.b.e.n.d.render;

import com.b.e.view.Graphics;
import com.b.e.n.scene.AbstractComponent;
import com.b.e.n.scene.HasComponent;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.DrawCallback;
import com.zaldarel.draw.TileSprite;
import com.b.e.q.transform2.DefaultPaint;
import com.b.e.q.transform2.Transform;
import com.b.e.scene.SceneNode;
import com.ui.sprite.anim.FrameSet;

/**
 * Tile sprite that records its own drawing into a QuadBatch and replays that batch every frame.
 * When bit 2 of word 3 is set, draw makes the batch the renderer's effect, lets the superclass
 * draw into it, then clears the bit; a new image sets the bit again. The same batch is what
 * getComponent exposes, what canAdopt compares, and what enabled and controller changes switch on
 * or off.
 */
public class BufferedLayer extends TileSprite implements HasComponent {
    private final QuadBatch batch;

    public BufferedLayer(BufferedLayer thisGox) {
        super(thisGox);
        // Each copy gets its own QuadBatch object from the source's copy(), so rebuilding one
        // layer's batch leaves the other's alone.
        this.batch = (QuadBatch) thisGox.batch.copy();
    }

    public BufferedLayer(NodeFactory builder, int flags, int mode, int startKey) {
        super(builder, flags, mode, startKey);
        this.batch = builder.createGroup(1, RenderFlags.toOffsetFlags(startKey,false));
        this.batch.setRenderState(builder.createStateBlock(startKey));
        // The value 11 contains bit 2, the bit draw tests, so the first draw records the batch.
        this.setBits(3, 11);
    }

    @Override
    public void setController(FrameSet visualstyle_properties) {
        super.setController(visualstyle_properties);
        // The batch is active only when a controller is set and flag 1024 is present; passing null
        // deactivates it.
        this.batch.setActive(visualstyle_properties != null && this.hasAnyFlag(1024));
    }

    @Override
    protected void setImage(Bitmap2 bitmap) {
        super.setImage(bitmap);
        // A new image makes the recorded quads stale, so the next draw rebuilds them.
        this.setBits(3, 2);
    }

    @Override
    public void draw(Graphics g, Transform t, int alpha) {
        Renderer3D kx = (Renderer3D) g;
        if (this.hasBits(3, 2)) {
            this.clearBits(3, 2);
            DrawCallback previous = kx.getEffect();
            kx.setEffect(this.batch);
            this.batch.reset();
            // Recording under identity with alpha 255 keeps the batch in local space at full
            // opacity; the real transform and alpha are applied by render below on every frame.
            super.draw(kx, DefaultPaint.IDENTITY, 255);
            kx.setEffect(previous);
            // Unless bit 4 of word 4 is set, the batch's state goes through the factory's shared
            // state cache after each rebuild.
            if (!this.hasBits(4, 4)) {
                this.batch.setRenderState(((NodeFactory) this.getShape()).release(this.batch.getRenderState()));
            }
        }

        kx.setColorMixed(this.getMixedColor(), alpha);
        this.batch.render(kx, t, alpha);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.batch.setActive(enabled);
    }

    @Override
    public final AbstractComponent getComponent() {
        return this.batch;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        this.batch.dispose();
    }

    @Override
    public Object copy() {
        return new BufferedLayer(this);
    }

    @Override
    public boolean canAdopt(SceneNode node) {
        // Adoption needs the superclass check, a HasComponent node and a matching component, so
        // nodes whose batches differ are rejected.
        if (!super.canAdopt(node)) {
            return false;
        } else if (!(node instanceof HasComponent)) {
            return false;
        } else if (!AbstractComponent.sameComponent(this, (HasComponent) node)) {
            return false;
        } else {
            return true;
        }
    }
}
