/*
 * Slot layout whose graphic is a three-piece container (left, middle, right) stretched to the
 * label's width. applyClip scales the middle piece to that width and sets each end just outside
 * it. computeBounds always returns null, and adjustWidth lets subclasses widen the span the pieces
 * cover.
 */
package com.app.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.SceneNode;
import com.core.util.Box;
import com.b.e.view.SceneRenderer;
import com.zaldarel.draw.FrameGroup;
import com.zaldarel.draw.TextEntity;

public class TripleSlotLayoutWidget extends SlotLayoutWidget {
    public TripleSlotLayoutWidget(SceneRenderer sceneView, int layer, int flags) {
        super(sceneView, layer, flags);
    }

    protected float adjustWidth(float width) {
        return width;
    }

    @Override
    protected BoundingBox computeBounds(BoundingBox target, BoundingBox bounds) {
        return null;
    }

    @Override
    public void layoutChildren(SceneNode graphic, TextEntity label,
            BoundingBox bounds) {
        super.layoutChildren(graphic, label, bounds);
    }

    @Override
    protected void applyClip(BoundingBox contentBounds) {
        TextEntity label = (TextEntity) getChildAt(1);
        label.invalidate();

        SceneNode container = getChildAt(0);
        SceneNode left = container.getChildAt(0);
        SceneNode middle = container.getChildAt(1);
        SceneNode right = container.getChildAt(2);

        // Worked example: a label 120 wide over a 40-wide middle image gives x scale 3, left at
        // -60 minus its own maxX, and right at 60 minus its minX.
        float labelW = adjustWidth(label.getPickShape().width());
        float imageW = middle.getPickShape().width();

        container.invalidate();

        // stretch the middle part to the label and put the ends beside it
        float leftOffset = -left.getPickShape().getMaxX();
        left.getTransformForUpdate().setX(labelW / -2.0F + leftOffset);
        middle.getTransformForUpdate().setScaleComponent(0, labelW / imageW);

        float rightOffset = -right.getPickShape().getMinX();
        right.getTransformForUpdate().setX(labelW / 2.0F + rightOffset);

        container.invalidateTree();
        container.invalidate();
    }

    @Override
    protected SceneNode createChild(FrameGroup group, Box params) {
        // Reaches the scene through getOwnerScene, where the base class uses getShape.
        SplashScene scene = (SplashScene) getOwnerScene();
        return scene.createTiledView(group, 1, group.getOffsetAt(0));
    }
}
