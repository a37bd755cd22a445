package com.app.engine.node.layout;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.PositionedActor;
import com.b.e.view.RectUtils;
import com.game.engine.math.vector.Vector3;
import com.util.array.ObjectList;

/**
 * Static layout helpers that place scene nodes by their pick boxes, moving only the translation of
 * each node's local transform.
 */
public abstract class WidgetUtils {

    private static final float[] translation = new float[3];

    /**
     * Lays the nodes of the list out in one row; see layoutRange.
     */
    public static void layoutRow(ObjectList nodes, Vector3 origin, int axis, float length, float gap,
                                 Vector3 anchor, float crossLength, int flags) {
        layoutRange(nodes, 0, nodes.size(), origin, axis, length, gap, anchor, crossLength, flags);
    }

    /**
     * Places count nodes from offset one after another along axis (0 = x, 1 = y), gap apart.
     * The row is put so that the point at the anchor fractions of its extent lies on origin; a
     * finite length or crossLength gives the row that extent instead of its own, so the anchor
     * then places it inside [origin, origin + length]. Across the row each node is aligned by the
     * RectUtils anchor flags (min, max or centre) within the row's cross extent. Null slots and
     * nodes without a pick box are skipped.
     */
    public static void layoutRange(ObjectList nodes, int offset, int count, Vector3 origin, int axis,
                                   float length, float gap, Vector3 anchor, float crossLength, int flags) {
        int cross = (axis == 0) ? 1 : 0;
        float total = 0.0F;
        float crossSize = 0.0F;
        int placed = 0;

        for (int i = offset; i < offset + count; i++) {
            BoundingBox box = boxOf(nodes.get(i));
            if (box == null) continue;

            total += box.getSize(axis);
            crossSize = Math.max(crossSize, box.getSize(cross));
            placed++;
        }

        if (placed == 0) return;
        total += gap * (placed - 1);

        float along = (anchor == null) ? 0.0F : anchor.getComponent(axis);
        float across = (anchor == null) ? 0.0F : anchor.getComponent(cross);
        float rowCross = (crossLength == Float.NEGATIVE_INFINITY) ? crossSize : crossLength;

        // Row start on the axis and start of its cross extent
        float start = (length == Float.NEGATIVE_INFINITY)
                ? origin.getComponent(axis) - total * along
                : origin.getComponent(axis) + (length - total) * along;
        float crossStart = (crossLength == Float.NEGATIVE_INFINITY)
                ? origin.getComponent(cross) - rowCross * across
                : origin.getComponent(cross);
        float align = (cross == 0) ? RectUtils.getAnchorX(flags) : RectUtils.getAnchorY(flags);

        for (int i = offset; i < offset + count; i++) {
            SceneNode node = (SceneNode) nodes.get(i);
            BoundingBox box = boxOf(node);
            if (box == null) continue;

            float size = box.getSize(cross);
            float crossPos = crossStart + (rowCross - size) * align;

            if (axis == 0)
                moveTo(node, box, start, crossPos);
            else
                moveTo(node, box, crossPos, start);

            start += box.getSize(axis) + gap;
        }
    }

    // Names callers use for layoutRow and layoutRange.
    public static void layoutAlongAxis(ObjectList nodes, Vector3 origin, int axis, float length, float gap,
                                       Vector3 anchor, float crossLength, int flags) {
        layoutRow(nodes, origin, axis, length, gap, anchor, crossLength, flags);
    }

    public static void layoutItems(ObjectList nodes, Vector3 origin, int axis, float length, float gap,
                                   Vector3 anchor, float crossLength, int flags) {
        layoutRow(nodes, origin, axis, length, gap, anchor, crossLength, flags);
    }

    public static void layoutRangeAlongAxis(ObjectList nodes, int offset, int count, Vector3 origin, int axis,
                                            float length, float gap, Vector3 anchor, float crossLength, int flags) {
        layoutRange(nodes, offset, count, origin, axis, length, gap, anchor, crossLength, flags);
    }

    /**
     * Centres the node within the pick box of the frame node.
     */
    public static void layout(SceneNode node, SceneNode frame) {
        BoundingBox box = boxOf(node);
        BoundingBox area = (frame == null) ? null : frame.getPickShape();

        if ((box != null) && (area != null)) {
            moveTo(node, box, area.lerpX(0.5F) - box.width() / 2.0F,
                    area.lerpY(0.5F) - box.height() / 2.0F);
        }
    }

    /**
     * Scales the node uniformly so that its pick box is the given width.
     */
    public static void scaleToWidth(SceneNode node, float width) {
        BoundingBox box = boxOf(node);

        if ((box != null) && (box.width() > 0.0F)) {
            float scale = width / box.width();
            node.getTransformForUpdate().setScale(scale, scale, scale);
        }
    }

    /**
     * Makes the container the content that the node (a positioned actor) scrolls, unless it is
     * inside the node already (the actor's parent group is what it scrolls: AdvertPrivacyScene sets
     * its menu's base as both).
     */
    public static void attachTo(ChildContainer container, SceneNode node) {
        SceneNode group = (SceneNode) container;
        for (SceneNode parent = group.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == node) return;
        }
        ((PositionedActor) node).acceptsElement(group);
    }

    private static BoundingBox boxOf(Object node) {
        return (node instanceof SceneNode) ? ((SceneNode) node).getPickShape() : null;
    }

    // Moves the node so that the minimum corner of its pick box lands on (x, y); z stays.
    private static void moveTo(SceneNode node, BoundingBox box, float x, float y) {
        Transform transform = node.getTransformForUpdate();
        transform.getTranslation(translation);
        transform.setTranslation(x - box.minX, y - box.minY, translation[2]);
    }
}
