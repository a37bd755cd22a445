package com.app.engine.scene.layout;

import com.app.engine.node.layout.WidgetUtils;
import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.view.RectUtils;
import com.game.engine.math.vector.Vector3;
import com.util.array.ObjectList;

/**
 * Node that lines its children up along one axis (0 = x, 1 = y) with a gap between them, in lines
 * of a given number of children when setOption gives one (lines then follow each other across the
 * axis). The alignment uses the RectUtils anchor flags (1/2/4 = min/max/centre in x, 8/16/32 in
 * y) both for where the block sits on the node's origin and for each child across its line.
 */
public class Container extends SceneNode {

    private int axis;
    private float gap;
    private int align;
    // Children per line; 0 puts them all in one line.
    private int columns;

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
        columns = other.columns;
    }

    public void setLayout(int axis, float gap, int align) {
        this.axis = axis;
        this.gap = gap;
        this.align = align;
        invalidateTree();
    }

    // Sets the number of children per line (the list builders pass their column count).
    @Override
    public void setOption(int count, boolean on) {
        columns = on ? count : 0;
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
        ObjectList children = getChildren();
        if (children == null)
            return;

        int cross = (axis == 0) ? 1 : 0;
        int slots = children.getSize();
        int perLine = (columns > 0) ? columns : Math.max(slots, 1);

        Vector3 anchor = Vector3.obtainTemp();
        Vector3 origin = Vector3.obtainTemp();
        RectUtils.fillTransform(align, anchor);

        // An unbounded gap (callers pass about Float.MAX_VALUE / 2) is only an upper limit: the
        // children are then spread over the given bounds, or packed when there are none.
        boolean spread = gap >= Float.MAX_VALUE / 4;
        float length = (spread && (bounds != null)) ? bounds.getSize(axis) : Float.NEGATIVE_INFINITY;
        float space = spread ? spreadGap(0, Math.min(perLine, slots), length) : gap;
        float lineGap = spread ? 0.0F : gap;

        // Cross extent of the whole block, so that it can be placed by the anchor
        float total = 0.0F;
        for (int first = 0; first < slots; first += perLine)
            total += lineSize(first, Math.min(perLine, slots - first), cross) + lineGap;
        total = Math.max(total - lineGap, 0.0F);

        float start = -total * anchor.getComponent(cross);
        float along = anchor.getComponent(axis);
        for (int first = 0; first < slots; first += perLine) {
            int count = Math.min(perLine, slots - first);
            float size = lineSize(first, count, cross);

            origin.setZero();
            origin.setComponent(cross, start);
            anchor.setComponent(cross, 0.0F);
            anchor.setComponent(axis, along);
            WidgetUtils.layoutRange(children, first, count, origin, axis, length, space, anchor, size, align);
            start += size + lineGap;
        }

        Vector3.releaseTemps(2);
    }

    // Largest cross size among count slots from first.
    private float lineSize(int first, int count, int cross) {
        float size = 0.0F;

        for (int i = first; i < first + count; i++) {
            SceneNode child = getChildAt(i);
            BoundingBox box = (child == null) ? null : child.getPickShape();
            if (box != null) size = Math.max(size, box.getSize(cross));
        }
        return size;
    }

    // The gap that spreads count slots from first over the given length, 0 when they do not fit or
    // there is no length.
    private float spreadGap(int first, int count, float length) {
        int placed = 0;
        float total = 0.0F;

        for (int i = first; i < first + count; i++) {
            SceneNode child = getChildAt(i);
            BoundingBox box = (child == null) ? null : child.getPickShape();
            if (box == null) continue;

            total += box.getSize(axis);
            placed++;
        }

        if ((placed < 2) || (length == Float.NEGATIVE_INFINITY) || (length <= total))
            return 0.0F;
        return (length - total) / (placed - 1);
    }

    @Override
    public Object copy() {
        return new Container(this);
    }

    // Names callers use for setLayout, setOption, initChildren and addChild.
    public void setLimits(int axis, float gap, int align) {
        setLayout(axis, gap, align);
    }

    public void setLimit(int axis, float gap, int align) {
        setLayout(axis, gap, align);
    }

    public void setSpacing(int axis, float gap, int align) {
        setLayout(axis, gap, align);
    }

    public void setColumn(int axis, float gap, int align) {
        setLayout(axis, gap, align);
    }

    public void setBoolAt(int count, boolean on) {
        setOption(count, on);
    }

    public void initColumns(int count, boolean grow) {
        initChildren(count, grow);
    }

    public void addItem(SceneNode child) {
        addChild(child);
    }
}
