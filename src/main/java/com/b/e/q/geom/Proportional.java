/*
 * Exposes a shape's width-over-height and height-over-width ratios.
 */
package com.b.e.q.geom;

public interface Proportional {
    float getAspectX();

    float getAspectY();
}
