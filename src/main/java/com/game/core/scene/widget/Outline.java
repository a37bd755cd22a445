package com.game.core.scene.widget;

import com.b.e.scene.Scene;

/**
 * Box that is given its region in x and y only; it always spans the full depth.
 */
public class Outline extends Box {

    public Outline(Scene scene, int kind, int key) {
        super(scene, kind, key);
    }

    public Outline(Outline other) {
        super(other);
    }

    // Sets the region as fractions of the given bounds in x and y.
    public void setBounds(float minX, float minY, float maxX, float maxY) {
        setBounds(minX, minY, 0.0F, maxX, maxY, 1.0F);
    }

    @Override
    public Object copy() {
        return new Outline(this);
    }
}
