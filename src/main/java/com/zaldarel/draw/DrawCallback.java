/*
 * A single-method callback through which a bitmap and its drawing arguments are passed to
 * drawRegion.
 */
package com.zaldarel.draw;

public interface DrawCallback
{
    void drawRegion(final Bitmap2 p0, final float p1, final float p2, final float p3, final float p4, final int p5, final float p6, final float p7, final float p8, final float p9, final float p10, final float p11, final byte[] p12);
}
