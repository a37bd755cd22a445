/*
 * FrameGroup that also carries an optional tint box and an integer mode, both set through
 * chainable setters; the tint stays null and the mode -1 until set.
 */
package com.zaldarel.draw;

import com.b.e.q.geom.BoundingBox;

public class ColorFrameGroup extends FrameGroup {
    /**
     * Default tint, which useDefaultTint hands to setTint instead of storing it directly.
     */
    private static final BoundingBox DEFAULT_TINT = new BoundingBox(0.5F, 0.5F, 0.0F, 0.5F, 0.5F, 0.0F);
    private BoundingBox tint;
    private int mode = -1;

    /**
     * These constructors add nothing and pass straight to the FrameGroup forms with the same
     * arguments.
     */
    public ColorFrameGroup(int frameType, int parent, String force, ImageFragment fragment) {
        super(frameType, parent, force, fragment);
    }

    public ColorFrameGroup(int[] condition, String operator, ImageFragment rightOperand) {
        super(condition, operator, rightOperand);
    }

    public ColorFrameGroup(int[] condition, String operator, ImageFragment[] rightOperand) {
        super(condition, operator, rightOperand);
    }

    public ColorFrameGroup setTint(BoundingBox tint) {
        this.tint = new BoundingBox(tint);
        return this;
    }

    public final ColorFrameGroup setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ColorFrameGroup useDefaultTint() {
        return this.setTint(DEFAULT_TINT);
    }

    public final void setBlend(int first, int second) {
        this.setBounds(first, second);
    }

    public final BoundingBox getTint() {
        return this.tint;
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * False until setTint or useDefaultTint has been called.
     */
    public final boolean hasTint() {
        return this.tint != null;
    }
}
