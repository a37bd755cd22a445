/*
 * Two-slot node with a graphic in child 0 and a text label in child 1, filled through apply from a
 * frame group and a query. When the group supplies a tint box, that box and the graphic's pick
 * shape give a label area. applyClip then fits the label into that area: it hides the label when
 * the area is too short, shrinks it when too wide, and moves it to the area's position.
 */
package com.app.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.Applicator;
import com.b.e.scene2.TargetQuery;
import com.core.util.Box;
import com.b.e.view.SceneRenderer;
import com.zaldarel.draw.ColorFrameGroup;
import com.zaldarel.draw.FrameGroup;
import com.zaldarel.draw.TextEntity;

public class SlotLayoutWidget extends SceneNode implements Applicator {
    /**
     * Label area derived from the graphic. It stays null until layoutChildren gets non-null
     * bounds, and a later call without bounds keeps the old one.
     */
    private BoundingBox bounds;

    public SlotLayoutWidget(SceneRenderer sceneView, int layer, int flags) {
        super(sceneView, layer, flags);

        setBits(2, 128);
        initChildren(2, false);
    }

    public void layoutChildren(SceneNode graphic, TextEntity label,
            BoundingBox bounds) {
        if (graphic != null) {
            graphic.invalidate();
            setChild(0, graphic);

            if (bounds != null) {
                // A new box is made on each call, derived by setLerped from the graphic's pick
                // shape and the six given bound values.
                this.bounds = new BoundingBox();
                this.bounds.setLerped(graphic.getPickShape(), bounds.minX,
                        bounds.minY, bounds.minZ, bounds.maxX, bounds.maxY,
                        bounds.maxZ);
            }
        }

        if (label != null) {
            // Bit 32 of group 2 is set on the label only when a bounds area will hold it.
            if (bounds != null) {
                label.setBits(2, 32);
            }

            setChild(1, label);
        }
    }

    @Override
    public void apply(FrameGroup group, Box params) {
        SplashScene scene = (SplashScene) getShape();
        TextEntity label = scene.createLabel(group,
                (TargetQuery) params);

        // Only a ColorFrameGroup supplies a tint box, so other groups give the label no area. A
        // null group gives no graphic, but the label is still placed.
        BoundingBox pickShape = null;
        SceneNode child = null;
        if (group != null) {
            if (group instanceof ColorFrameGroup) {
                pickShape = ((ColorFrameGroup) group).getTint();
            }

            child = createChild(group, params);
        }

        layoutChildren(child, label, pickShape);
    }

    @Override
    protected void applyClip(BoundingBox contentBounds) {
        TextEntity label = (TextEntity) getChildAt(1);
        // Without a label or a derived area, the label keeps whatever layout it has.
        if (label == null || bounds == null) {
            return;
        }

        float width = bounds.width();
        // hide the label when the slot is too short for its text
        if (bounds.height() < label.getFont().getTextHeight(2)) {
            label.setEnabled2(false);
            label.invalidate();
        } else {
            label.attachShape(bounds);
        }

        BoundingBox labelBounds = label.getPickShape();
        if (labelBounds != null) {
            Transform xform = label.getTransformForUpdate();

            float currentWidth = labelBounds.width();
            // The label is only ever shrunk: 200 wide in a 150-wide area gets scale 0.75, while a
            // narrower label keeps its scale. A zero-width area is skipped, so there is no
            // division by zero.
            if (width > 0.0F && currentWidth > width) {
                xform.setScale2(width / currentWidth);
            }

            // The label is moved to the area's x, y and z whether or not it was hidden above.
            xform.setTranslation(bounds.getX(), bounds.getY(), bounds.getZ2());
        }
    }

    /**
     * Builds the graphic as a tiled view from the group's first offset; subclasses override this
     * to choose the tiles.
     */
    protected SceneNode createChild(FrameGroup group, Box params) {
        SplashScene scene = (SplashScene) getShape();
        return scene.createTiledView(group, 1, group.getOffsetAt(0));
    }
}
