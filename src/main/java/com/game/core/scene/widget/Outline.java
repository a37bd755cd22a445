/*
 * Scene node of fixed size: setBounds or setRect stores a flat rectangle at z 0, and the bounds
 * pass returns that rectangle whatever bounds it is given.
 */
package com.game.core.scene.widget;

import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;

/**
 * Node of a fixed size: its bounds are the rectangle it is given, whatever the bounds around it
 * (used as a spacer or a line inside a row).
 */
public class Outline extends SceneNode {

    private final BoundingBox rect = new BoundingBox();

    public Outline(Scene scene, int kind, int key) {
        super(scene, kind, key);
        // Bit 4 of word 2 makes the bounds pass go through computeBounds.
        setBits(2, 4);
    }

    public Outline(Outline other) {
        super(other);
        rect.setTo(other.rect);
    }

    public void setBounds(float minX, float minY, float maxX, float maxY) {
        // Both z values are 0, so the rectangle has no depth.
        rect.setBounds(minX, minY, 0.0F, maxX, maxY, 0.0F);
        invalidateTree();
    }

    public void setRect(float minX, float minY, float maxX, float maxY) {
        setBounds(minX, minY, maxX, maxY);
    }

    @Override
    protected BoundingBox computeBounds(BoundingBox result, BoundingBox local) {
        // Unlike Box and Meta, this ignores the given bounds, even when they are null.
        local.setTo(rect);
        return local;
    }

    @Override
    public Object copy() {
        return new Outline(this);
    }
}
