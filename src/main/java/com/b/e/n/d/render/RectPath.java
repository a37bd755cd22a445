/*
 * Polyline that records straight segments with z set to 0. drawRectOutline appends the four edges
 * of a box, going from (minX, minY) through (maxX, minY), (maxX, maxY) and (minX, maxY) back to
 * the start.
 */
package com.b.e.n.d.render;

import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.Polyline;

public class RectPath extends Polyline {
    public RectPath(RectPath thisGox) {
        super(thisGox);
    }
    public RectPath(NodeFactory builder, int flags, int mode) {
        super(builder, mode);
        this.addFlags(mode);
        this.setMode(flags);
    }


    public final void drawLine(float startX, float startY, float endX, float endY) {
        this.putVertex(startX, startY, 0.0F, endX, endY, 0.0F);
    }

    /**
     * Appends without clearing, so callers reset the path first to keep only one outline.
     */
    public final void drawRectOutline(float minX, float minY, float maxX, float maxY) {
        this.drawLine(minX, minY, maxX, minY);
        this.drawLine(maxX, minY, maxX, maxY);
        this.drawLine(maxX, maxY, minX, maxY);
        this.drawLine(minX, maxY, minX, minY);
    }

    @Override
    public Object copy() {
        return new RectPath(this);
    }

}
