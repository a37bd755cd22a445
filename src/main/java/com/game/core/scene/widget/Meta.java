package com.game.core.scene.widget;

import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;

/**
 * Node whose bounds are the bounds it is given, inset by a padding on each side and moved by an
 * offset.
 */
public class Meta extends SceneNode {

    private float left, top, right, bottom;
    private float offsetX, offsetY;

    public Meta(Scene scene, int kind, int key) {
        super(scene, kind, key);
        // Bit 4 of word 2 makes the bounds pass go through computeBounds.
        setBits(2, 4);
    }

    public Meta(Meta other) {
        super(other);
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        invalidateTree();
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        invalidateTree();
    }

    @Override
    protected BoundingBox computeBounds(BoundingBox result, BoundingBox local) {
        if (result == null)
            return null;

        local.setBounds(result.minX + left + offsetX, result.minY + top + offsetY, result.minZ,
                result.maxX - right + offsetX, result.maxY - bottom + offsetY, result.maxZ);
        return local;
    }

    @Override
    public Object copy() {
        return new Meta(this);
    }
}
