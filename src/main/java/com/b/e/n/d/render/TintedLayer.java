/*
 * Text entity that records its glyph quads into a QuadBatch textured with the font image and
 * replays that batch each frame. draw rebuilds the batch when bit 2 of word 3 is set, which layout
 * changes do, or when the font image differs from the batch's context. Recording routes the
 * superclass draw through the batch as the renderer's effect. The batch's level tracks capacity
 * times line count, and nothing is drawn while there is no layout.
 */
package com.b.e.n.d.render;

import com.b.e.view.Graphics;
import com.b.e.n.scene.AbstractComponent;
import com.b.e.n.scene.HasComponent;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Renderer3D;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.DrawCallback;
import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.BitmapFont;
import com.b.e.n.text.TextBase;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.DefaultPaint;
import com.b.e.q.transform2.Transform;
import com.b.e.scene.SceneNode;
import com.ui.sprite.anim.FrameSet;

public class TintedLayer extends TextEntity implements HasComponent {
    private QuadBatch batch;

    public TintedLayer(TintedLayer thisGox) {
        super(thisGox);
        this.batch = (QuadBatch) thisGox.batch.copy();
    }

    public TintedLayer(NodeFactory builder, int flags, int mode, int startKey) {
        super(builder, flags, mode, startKey);
        // The value 10 contains bit 2, so the first draw with a layout records the batch.
        this.setBits(3, 10);
        this.batch = builder.createGroup(0, RenderFlags.toOffsetFlags(startKey,true));
        this.batch.setRenderState(builder.createStateBlock(startKey));
    }


    @Override
    public void setController(FrameSet visualstyle_properties) {
        super.setController(visualstyle_properties);
        this.batch.setActive(visualstyle_properties != null && this.hasAnyFlag(1024));
    }

    @Override
    public void setGlyphInstance(TextBase c) {
        super.setGlyphInstance(c);
        // A null glyph instance leaves the batch's context and colors as they were, but the level
        // is still recomputed below.
        if (c != null) {
            BitmapFont pixelFont = (BitmapFont) this.renderer.getFont();

            Bitmap2 image = pixelFont.getFontName();
            if (image != null) {
                // A null font image keeps the previous context; draw compares against the current
                // image again anyway.
                this.batch.setContext(image);
            }

            if (c.hasCustomGlyphs()) {
                // drawRegion appends colors only when the batch has color storage, so custom
                // glyphs turn it on here.
                this.batch.enableColors();
            }
        }

        updateScale();
    }

    @Override
    public void draw(Graphics g, Transform t, int alpha) {
        if (this.layout != null) {
            Renderer3D kx = (Renderer3D) g;
            BitmapFont pixelFont = (BitmapFont) this.renderer.getFont();
            Bitmap2 image = pixelFont.getFontName();
            boolean needsRebuild = this.hasBits(3, 2);
            // Catches font image changes that did not set the rebuild bit, since quads textured
            // from the old image would no longer match it.
            if (this.batch.getContext() != image) {
                this.batch.setContext(image);
                needsRebuild = true;
            }

            if (needsRebuild) {
                this.clearBits(3, 2);
                DrawCallback eff = kx.getEffect();

                kx.setEffect(this.batch);
                this.batch.reset();
                // Under identity and alpha 255 the batch holds untransformed glyphs at full
                // opacity; t and alpha are applied at render time.
                super.draw(kx, DefaultPaint.IDENTITY, 255);
                kx.setEffect(eff);

                if (!this.hasBits(4, 4)) {
                    this.batch.setRenderState(((NodeFactory) this.getShape()).release(this.batch.getRenderState()));
                }
            }

            kx.setColorMixed(this.getMixedColor(), alpha);
            this.batch.render(kx, t, alpha);
        }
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
    protected BoundingBox computeLayout(BoundingBox b, BoundingBox expected) {
        b = super.computeLayout(b, expected);
        // Any relayout moves glyphs, so the recorded quads are marked stale.
        this.setBits(3, 2);
        return b;
    }

    @Override
    public boolean canAdopt(SceneNode node) {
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

    @Override
    protected void onRelease() {
        super.onRelease();
        QuadBatch current = this.batch;
        if (current != null) {
            current.dispose();
        }

    }

    @Override
    protected void allocateChars(int charCount) {
        super.allocateChars(charCount);
        this.updateScale();
    }

    protected void updateScale() {
        // Example: capacity 32 with 3 lines gives level 96; without a renderer the capacity alone
        // is used.
        int level = this.getCapacity();
        if (this.renderer != null) {
            level *= this.renderer.getLineCount();
        }

        if (level != this.batch.getLevel()) {
            this.batch.setLevel(level);
        }

    }

    @Override
    public Object copy() {
        return new TintedLayer(this);
    }
}
