/*
 * Abstract positioned node that draws cells of a sheet. It holds a bitmap, a GridLayout with a
 * start index and cell count, a current frame and its own bounds box. computeBounds returns null
 * until an image is set through setup, setupRange or setImage. After that it fits the own bounds
 * to the source box by mode. Value slot 10 picks the frame through the QuadSink setFrame that
 * subclasses provide.
 */
package com.zaldarel.draw;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.view.Drawable;
import com.b.e.view.SceneContainer;

public abstract class TiledNode extends PositionedNode implements QuadSink, Drawable {
    int tileIndex;
    protected BoundingBox2 bounds;
    Bitmap2 image;
    GridLayout layout;
    short startIndex;
    short count;
    protected short currentFrame;
    /**
     * Starts at 0, so new nodes report their own bounds.
     */
    private int mode;

    /**
     * Image and layout references are shared with the source node, while bounds is a fresh box
     * with the source's values copied in.
     */
    public TiledNode(TiledNode other) {
        super(other);
        this.tileIndex = 0;
        this.bounds = new BoundingBox2();
        this.image = other.image;
        this.tileIndex = other.tileIndex;
        this.layout = other.layout;
        this.startIndex = other.startIndex;
        this.count = other.count;
        this.currentFrame = other.currentFrame;
        this.bounds.copyFrom(other.bounds);
        this.mode = other.mode;
    }

    public TiledNode(SceneContainer scene, int type, int parentId, int id) {
        super(scene, type, parentId, id);
        this.tileIndex = 0;
        this.bounds = new BoundingBox2();
    }

    protected final int getStartIndex() {
        return this.startIndex;
    }

    // mode 0 uses the own bounds, 1 scales them to the source, 2 and 3 keep their aspect along one axis, 4 copies the source
    @Override
    protected BoundingBox computeBounds(BoundingBox source, BoundingBox target) {
        if (this.image == null) {
            return null;
        } else {
            switch (this.mode) {
                case 0:
                    target.setFromRect(this.bounds);
                    break;
                case 1:
                    // Width and height of the own bounds; a zero span gives an infinite or NaN
                    // scale.
                    float bMinX = this.bounds.maxX - this.bounds.minX;
                    float bMinY = this.bounds.maxY - this.bounds.minY;
                    float xScale = source.width() / bMinX;
                    float yScale = source.height() / bMinY;
                    // E.g. own bounds 0..10 wide with a source 20 wide gives xScale 2, so x spans
                    // 0..20.
                    target.setRect(this.bounds.minX * xScale, this.bounds.minY * yScale, this.bounds.maxX * xScale, this.bounds.maxY * yScale);
                    break;
                case 2:
                    float cy = source.getY();
                    // Keeps the source width and the own aspect ratio around cy: source 100 wide
                    // with own bounds 40×20 gives height 50, so y spans cy−25..cy+25.
                    float wh = (source.maxX - source.minX) * (this.bounds.maxY - this.bounds.minY) / (this.bounds.maxX - this.bounds.minX) * 0.5F;
                    target.setTo(source);
                    target.minY = cy - wh;
                    target.maxY = cy + wh;
                    break;
                case 3:
                    float cx = source.getX();
                    // Same as mode 2 with axes swapped: keeps the source height and fits the width
                    // around cx.
                    float hh = (source.maxY - source.minY) * (this.bounds.maxX - this.bounds.minX) / (this.bounds.maxY - this.bounds.minY) * 0.5F;
                    target.setTo(source);
                    target.minX = cx - hh;
                    target.maxX = cx + hh;
                    break;
                case 4:
                    target.setRect(source.minX, source.minY, source.maxX, source.maxY);
                    break;
                default:
                    // Unknown modes yield null, as a missing image does.
                    target = null;
            }

            return target;
        }
    }

    protected void setImage(Bitmap2 image) {
        this.image = image;
    }

    public void setup(Bitmap2 image, GridLayout layout) {
        // Covers every cell of the layout, so layout must not be null.
        this.setupRange(image, layout, 0, layout.getCount());
    }

    public void setupRange(Bitmap2 image, GridLayout grid, int offset, int len) {
        this.setImage(image);
        this.layout = grid;
        // Offset and length are narrowed to short, so values over 32767 wrap, e.g. 40000 becomes
        // −25536.
        this.startIndex = (short)offset;
        this.count = (short)len;
    }

    @Override
    public boolean applyValues(int slotIndex, float[] values) {
        boolean result = super.applyValues(slotIndex, values);
        if (!result) {
            switch (slotIndex) {
                case 10:
                    int newIndex = (int)values[0];
                    // Truncated toward zero; setFrame runs only on a change, but the slot counts
                    // as handled either way.
                    if (newIndex != this.currentFrame) {
                        this.setFrame(newIndex);
                    }

                    result = true;
            }
        }

        return result;
    }

    @Override
    public final int getCount() {
        // Reports one cell until a layout is set.
        return this.layout == null ? 1 : this.count;
    }

    public final Bitmap2 getImage() {
        return this.image;
    }

    protected void setTileIndex(int index) {
        this.tileIndex = index;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public final int getTileIndex() {
        return this.tileIndex;
    }

    public final GridLayout getLayout() {
        return this.layout;
    }

    public final int getMode() {
        return this.mode;
    }
}
