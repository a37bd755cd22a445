/*
 * Scene node that frames one child and gets its own bounds by interpolating, axis by axis, inside
 * the bounds passed to computeBounds, using a region stored as fractions. Setting the region
 * invalidates the tree, so the next bounds pass picks up the change.
 */
package com.game.core.scene.widget;

import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;

/**
 * Node whose bounds are a region of the bounds it is given, the region being held as fractions of
 * those bounds on each axis (0..1 on every axis covers them all).
 */
public class Box extends SceneNode {

    private final BoundingBox region;

    public Box(Scene scene, int kind, int key) {
        super(scene, kind, key);
        // A copy of UNIT, so changing this box's region leaves the shared constant unchanged.
        region = BoundingBox.copyOf(BoundingBox.UNIT);
        // Bit 4 of word 2 makes the bounds pass go through computeBounds.
        setBits(2, 4);
        // The slot for the content it frames (callers set child 0).
        initChildren(1, false);
    }

    public Box(Box other) {
        super(other);
        // The region is copied, so the two boxes can be resized separately.
        region = BoundingBox.copyOf(other.region);
    }

    // Sets the region as fractions of the given bounds.
    public void setBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        region.setBounds(minX, minY, minZ, maxX, maxY, maxZ);
        invalidateTree();
    }

    // Takes the region from a box of fractions.
    public void setRegion(BoundingBox fractions) {
        region.setTo(fractions);
        invalidateTree();
    }

    // A Box's own option setter, as Container and Meta have theirs: the first commit sets option 1
    // off on its boxes (AbstractSceneLayout's page boxes, SceneOverlayController's content box), a
    // Box's default, so none is kept. It is not the flag word's bit 1, without which
    // SceneNode.onValue gives the box's subtree no time (a page's buttons would never end a press).
    @Override
    public void setOption(int flags, boolean on) {
    }

    @Override
    protected BoundingBox computeBounds(BoundingBox result, BoundingBox local) {
        // No given bounds means no bounds for the box either.
        if (result == null)
            return null;

        // Each axis maps 0 to the min and 1 to the max: bounds x 0..200 with region x 0.25..0.75
        // give 50..150.
        local.setLerpedBox(result, region);
        return local;
    }

    @Override
    public Object copy() {
        return new Box(this);
    }
}
