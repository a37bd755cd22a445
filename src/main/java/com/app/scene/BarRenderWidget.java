/*
 * Lays its children out in a row along the sort-order axis, and wraps them into several rows when
 * that row is longer than the given space. computeBounds reports the source width and a height
 * read from the children plus the minY and maxY margins. applyClip positions the children from a
 * start point chosen by the vector from getDownColor. Temporary vectors and the pooled box are
 * given back before applyClip returns.
 */
package com.app.scene;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.scene.PickHelper;
import com.game.engine.math.vector.Vector3;
import com.app.engine.node.layout.WidgetUtils;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectionTracker;

public class BarRenderWidget extends SelectionTracker {
    public BarRenderWidget(SceneBase core, int layer, int flags) {
        super(core, layer, flags);
        setBits(2, 4);
    }

    @Override
    protected BoundingBox computeBounds(BoundingBox source,
            BoundingBox bounds) {
        // No children means no bounds: null is returned rather than an empty box.
        if (getCount() == 0) {
            return null;
        }

        float right = source.width();
        float topOffset = PickHelper
                .getValueAt(getChildren(), 1) + minY + maxY;
        bounds.setRect(0.0F, 0.0F, right, topOffset);

        return bounds;
    }

    @Override
    protected void applyClip(BoundingBox source) {
        int children = getCount();
        if (children > 0) {
            float yStart = source.getY();
            Vector3 dir = getDownColor();

            float xStart;
            // An x of 0 aligns to the left edge plus the minX margin, 1 to the right edge minus
            // maxX, and any other value starts from the source's x.
            if (dir.x == 0.0F) {
                xStart = source.minX + minX;
            } else if (dir.x == 1.0F) {
                xStart = source.maxX - maxX;
            } else {
                xStart = source.getX();
            }

            // Each obtainTemp is paired with a releaseTemp: this vector with the final one, and
            // the step vector with the one inside the wrap branch.
            Vector3 current = Vector3.obtainTemp();
            current.set(xStart, yStart, 0.0F);

            int axis = getSortOrder();
            // The first pass lays all children out in one run from the start point; their combined
            // extent then decides whether to wrap.
            WidgetUtils.layoutAlongAxis(this.children, current, axis,
                    Float.NEGATIVE_INFINITY, getRadius(), dir,
                    Float.NEGATIVE_INFINITY, getFlags(3));

            // The pooled box collects the union of all child bounds; clearPool below returns it.
            BoundingBox buffer = BoundingBox.obtainPooled();
            buffer.reset();
            fillBounds(buffer);

            int totalCount = getChildCount();
            float ratio = buffer.getSize(axis) / source.getSize(axis);
            // the row does not fit: split it into several rows. A source with no extent (the pass
            // that a screen's layout makes before it has its size) gives an infinite ratio, which
            // would make Integer.MAX_VALUE empty rows: it is not split.
            if (totalCount > 1 && ratio > 1.0F && ratio != Float.POSITIVE_INFINITY) {
                // The row count is the ratio rounded up, capped at one row per child. With 7
                // children and ratio 2.3, wraps is 3 and groupSize is 7/3 = 2, so the rows hold 2,
                // 2 and the remaining 3.
                int wraps = Math.min((int) Math.ceil(ratio), totalCount);
                int groupSize = totalCount / wraps;

                Vector3 step = Vector3.obtainTemp();
                step.setZero();
                if (axis == 0) {
                    // Rows stack across the layout axis, one row extent apart. A direction
                    // component below 0.5 makes the step negative.
                    step.y = (dir.y < 0.5F ? -1 : 1) * buffer.height();
                } else {
                    step.x = (dir.x < 0.5F ? -1 : 1) * buffer.width();
                }

                // Stepping back by wraps-1 steps places the first row so that the last row lands
                // on the original start point.
                current.addScaled(step, -(wraps - 1));

                int offset = 0;
                for (int wrap = 0; wrap < wraps; wrap++) {
                    // The last row takes every remaining child, so none are dropped when
                    // totalCount is not a multiple of the row count.
                    int count = wrap == wraps - 1 ? totalCount - offset
                            : Math.min(groupSize, totalCount - offset);
                    WidgetUtils.layoutRangeAlongAxis(this.children, offset,
                            count, current, axis, Float.NEGATIVE_INFINITY,
                            getRadius(), dir, Float.NEGATIVE_INFINITY,
                            getFlags(3));
                    current.addVector(step);
                    offset += count;
                }

                Vector3.releaseTemp();
            }

            BoundingBox.clearPool();
            Vector3.releaseTemp();
        }
    }

    /**
     * Grows buffer by the bounds of every child that has them, in this node's space.
     */
    private void fillBounds(BoundingBox buffer) {
        for (int i = 0; i < getChildCount(); i++) {
            SceneNode child = getChildAt(i);
            if (child != null) {
                SentityHelper.applyBounds(buffer, child);
            }
        }
    }
}
