/*
 * Scene node that insets and shifts the bounds it is given. When anchor flags are set, it also
 * places each child that has a pick shape at the anchor point within those bounds. The padding,
 * offset and anchor setters all invalidate the tree, so the next bounds pass recomputes.
 */
package com.game.core.scene.widget;

import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.view.RectUtils;
import com.game.engine.math.vector.Vector3;

/**
 * Node whose bounds are the bounds it is given, inset by a padding on each side and moved by an
 * offset; with an anchor (RectUtils flags) its children are placed at that point of those bounds.
 */
public class Meta extends SceneNode {

    /**
     * Padding for each side, all 0 until setPadding, so by default the bounds pass through
     * unchanged apart from the offset.
     */
    private float left, top, right, bottom;
    private float offsetX, offsetY;
    private int anchor;

    public Meta(Scene scene, int kind, int key) {
        super(scene, kind, key);
        // Bit 4 of word 2 makes the bounds pass go through computeBounds.
        setBits(2, 4);
        // The children it places; the list grows as they are added.
        initChildren(1, true);
    }

    public Meta(Meta other) {
        super(other);
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        anchor = other.anchor;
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

    // Sets the anchor flags the children are placed by.
    @Override
    public void setOption(int flags, boolean on) {
        // Flags are ORed in or cleared: with anchor 1, setOption(2, true) gives 3, and
        // setOption(1, false) after that gives 2.
        anchor = on ? (anchor | flags) : (anchor & ~flags);
        invalidateTree();
    }

    @Override
    protected void applyClip(BoundingBox bounds) {
        // With no anchor set, the children keep their own placement.
        if ((anchor == 0) || (bounds == null))
            return;

        Vector3 point = RectUtils.createTransform(anchor);
        // Walks every slot up to capacity, skipping empty slots and children without a pick shape.
        for (int i = 0; i < getChildCapacity(); i++) {
            SceneNode child = getChildAt(i);
            if ((child != null) && (child.getPickShape() != null))
                SentityHelper.applyTransform(child, bounds, point, null);
        }
    }

    @Override
    protected BoundingBox computeBounds(BoundingBox result, BoundingBox local) {
        if (result == null)
            return null;

        // Bounds x 0..100 and y 0..50, with left and right of 10, top and bottom of 5 and offset
        // (2, 0), give x 12..92 and y 5..45; z passes through unchanged.
        local.setBounds(result.minX + left + offsetX, result.minY + top + offsetY, result.minZ,
                result.maxX - right + offsetX, result.maxY - bottom + offsetY, result.maxZ);
        return local;
    }

    @Override
    public Object copy() {
        return new Meta(this);
    }
}
