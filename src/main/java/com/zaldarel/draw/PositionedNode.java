/*
 * ColorLayer that adds an x/y position, carried over by the copy constructor and set through
 * setPosition, which invalidates the node after every change.
 */
package com.zaldarel.draw;

import com.b.e.view.ColorLayer;
import com.b.e.view.RectUtils;
import com.b.e.view.SceneContainer;

public class PositionedNode extends ColorLayer {
    protected float positionX;
    protected float positionY;

    public PositionedNode(PositionedNode other) {
        super(other);
        this.positionX = other.positionX;
        this.positionY = other.positionY;
    }

    public PositionedNode(SceneContainer scene, int type, int parentId, int id) {
        super(scene, type, parentId, id);
    }

    public void setPosition(float x, float y) {
        this.positionX = x;
        this.positionY = y;
        this.invalidate();
    }

    public final void setPositionFromIndex(int direction) {
        // Takes the anchor point for the direction index from RectUtils; going through setPosition
        // means exactly one invalidate per call.
        this.setPosition(RectUtils.getAnchorX(direction), RectUtils.getAnchorY(direction));
    }
}
