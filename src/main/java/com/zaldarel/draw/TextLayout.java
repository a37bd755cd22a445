/*
 * Derives ratios and a row placement for one TextEntity from its pick shape's box, read anew on
 * every call; place writes the text's update transform and setValue fills a three-slot step array.
 */
package com.zaldarel.draw;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Proportional;

/**
 * The laid-out extent of a {@link TextEntity}: its width-to-height ratios, placing it in a row,
 * and a per-axis step relative to that extent.
 */
public class TextLayout implements Proportional
{
    private final TextEntity text;
    private final float[] delta = new float[3];

    TextLayout(final TextEntity text) {
        this.text = text;
    }

    public float getAspectX() {
        final BoundingBox bounds = text.getPickShape();
        // Infinity or NaN while the text has no height.
        return bounds.width() / bounds.height();
    }

    public float getAspectY() {
        final BoundingBox bounds = text.getPickShape();
        // Infinity or NaN while the text has no width.
        return bounds.height() / bounds.width();
    }

    /**
     * Moves the text to a row at y that is width wide and centred on x (a box's getX()); its
     * horizontal anchor decides where in the row it lands, e.g. a centred text goes to x.
     */
    public void place(final float x, final float y, final float width) {
        // Worked through: with width 100 and x 200, positionX 0 puts the text at 150 and positionX
        // 1 at 250; z is always set to 0.
        text.getTransformForUpdate().setTranslation(x + width * (text.positionX - 0.5F), y, 0.0F);
    }

    /**
     * Sets the step along one axis (0 x, 1 y, 2 z), as a fraction of the laid-out extent.
     */
    public void setValue(final int axis, final float fraction) {
        delta[axis] = fraction;
    }
}
