/*
 * Animated sprite that shows one frame of a PackedSprite, the keyframe source on frame 0 of its
 * controller. The frame id is set through value slot 10. That same id is used both to compute the
 * frame's bounds and to render it at the transform's first two components. Replacing the keyframes
 * resets the id to -1, and every change of id calls invalidate.
 */
package com.zaldarel.draw;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.transform2.Transform;
import com.b.e.resource.ResourceBank;
import com.b.e.view.Drawable;
import com.b.e.view.Graphics;
import com.ui.sprite.anim.AnimSprite;
import com.ui.sprite.anim.Keyframes;

public class AnimatedTile extends AnimSprite implements Drawable {
    /**
     * Static scratch rect shared by every instance and overwritten on each computeBounds call.
     */
    private static Rect2D scrQuad = new Rect2D();

    /**
     * -1 means no frame is chosen; onChildrenChanged sets it back to this.
     */
    private int frameId = -1;
    private ResourceBank rm;

    protected AnimatedTile(ImageFactory view, int type, int id, int index) {
        super(view, type, id, index);
        rm = view.getRoot();
        setBits(2, 256);
    }

    @Override
    protected BoundingBox computeBounds(BoundingBox boundsRev, BoundingBox bounds) {
        // Returns null bounds when frame 0 has no keyframes; the cast fails with
        // ClassCastException if they are not a PackedSprite.
        PackedSprite sprite = (PackedSprite)controller.getFrame(0).getKeyframes();
        if (sprite == null) {
            return null;
        } else {
            sprite.emitFrame(frameId, scrQuad);
            // Converts x/y/width/height into corner form, e.g. x=4, y=2, width=10, height=6 gives
            // (4, 2, 14, 8).
            bounds.setRect(scrQuad.x, scrQuad.y, scrQuad.x + scrQuad.width, scrQuad.y + scrQuad.height);
            if (!hasBits(4, 4)) {
                bounds.negate();
            }

            return bounds;
        }
    }

    @Override
    public void onChildrenChanged(Keyframes desc, int channels) {
        // Resets the frame before the superclass handles the new keyframes, so the old id is not
        // used against them.
        this.setFrameIndex(-1);
        super.onChildrenChanged(desc, channels);
    }

    @Override
    public void draw(Graphics gc, Transform trans, int flags) {
        PackedSprite sprite = (PackedSprite)controller.getFrame(0).getKeyframes();
        if (sprite != null) {
            sprite.render(gc, rm, frameId, trans.getComponent(0), trans.getComponent(1));
        }

    }

    @Override
    public boolean applyValues(int slotIndex, float[] values) {
        boolean result = super.applyValues(slotIndex, values);
        if (!result) {
            switch (slotIndex) {
                case 10:
                    // The float is truncated toward zero, e.g. 3.9 selects frame 3; invalidate
                    // runs only on a real change, yet the slot counts as handled either way.
                    int newFrame = (int)values[0];
                    if (newFrame != frameId) {
                        setFrameIndex(newFrame);
                    }

                    result = true;
            }
        }

        return result;
    }

    protected void setFrameIndex(int index) {
        frameId = index;
        invalidate();
    }
}
