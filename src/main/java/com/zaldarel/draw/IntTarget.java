/*
 * Pairs an image factory with an int width, both fixed by the constructor in final fields.
 */
package com.zaldarel.draw;

/**
 * Target of a given width that images are made for by an image factory.
 */
public class IntTarget {
    private final ImageFactory factory;
    private final int width;

    public IntTarget(ImageFactory factory, int width) {
        this.factory = factory;
        this.width = width;
    }
}
