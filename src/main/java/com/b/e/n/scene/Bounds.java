/*
 * Mutable axis-aligned rectangle stored as an origin and a size per axis; the right and bottom
 * edges are derived as origin plus size, e.g. originX 10 and sizeX 5 give right 15.
 */
package com.b.e.n.scene;

public class Bounds {
    public float originX;
    public float sizeX;
    public float originY;
    public float sizeY;

    public Bounds() {
    }

    public Bounds(Bounds other) {
        this.originX = other.originX;
        this.sizeX = other.sizeX;
        this.originY = other.originY;
        this.sizeY = other.sizeY;
    }

    public final float right() {
        return this.originX + this.sizeX;
    }

    public void copyFrom(Bounds other) {
        this.originX = other.originX;
        this.sizeX = other.sizeX;
        this.originY = other.originY;
        this.sizeY = other.sizeY;
    }

    public final float bottom() {
        return this.originY + this.sizeY;
    }

}
