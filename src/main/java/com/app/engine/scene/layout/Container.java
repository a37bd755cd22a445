package com.app.engine.scene.layout;

import com.app.engine.node.layout.WidgetUtils;
import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.view.RectUtils;
import com.game.engine.math.vector.Vector3;

/**
 * Node that lines its children up along one axis (0 = x, 1 = y) with a gap between them; the
 * alignment uses the RectUtils anchor flags (1/2/4 = min/max/centre in x, 8/16/32 in y) both for
 * where the row sits on the node's origin and for each child across the row.
 */
public class Container extends SceneNode {

    private int axis;
    private float gap;
    private int align;

    public Container(Scene scene) {
        this(scene, 23, 0);
    }

    public Container(Scene scene, int kind, int key) {
        super(scene, kind, key);
        initChildren(0, true);
        // Bit 128 of word 2: the bounds pass lays the children out and then measures them again.
        setBits(2, 128);
    }

    public Container(Container other) {
        super(other);
        axis = other.axis;
        gap = other.gap;
        align = other.align;
    }

    public void setLayout(int axis, float gap, int align) {
        this.axis = axis;
        this.gap = gap;
        this.align = align;
        invalidateTree();
    }

    // Sets the alignment per axis from the RectUtils x codes (1 min, 2 max, 4 centre); anchors have
    // no depth, so z is not kept.
    public void setGravity(int x, int y, int z) {
        align = x | (y << 3);
        invalidateTree();
    }

    @Override
    protected void applyClip(BoundingBox bounds) {
        if (getChildren() == null)
            return;

        Vector3 anchor = Vector3.obtainTemp();
        RectUtils.fillTransform(align, anchor);
        WidgetUtils.layoutRow(getChildren(), Vector3.ZERO, axis, Float.NEGATIVE_INFINITY, gap, anchor,
                Float.NEGATIVE_INFINITY, align);
        Vector3.releaseTemp();
    }

    @Override
    public Object copy() {
        return new Container(this);
    }
}
