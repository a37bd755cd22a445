package com.zaldarel.draw;

/**
 * Callback contract for tiled drawing: frame selection, tile regions and a count.
 */
public interface QuadSink {
    void setFrame(int frame);

    void drawTileRegion(int index, int flags, float x0, float y0, float x1, float y1, float x2, float y2);

    int getCount();
}
