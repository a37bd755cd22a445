/*
 * Draws a region of a bitmap into a destination rectangle. The source region is picked directly,
 * taken from the whole image, or taken from a cell of a grid layout. The drawing methods converge
 * on drawTileRegion, which resolves the source region, and drawRegion, which stores it, records
 * the destination and scale, and grows the node bounds when the new area is not covered. draw
 * later replays the stored state with a scaled or unscaled Graphics call. The first drawRegion
 * call fixes texRect and any boundsRect; later calls update only the region, scale and bounds.
 */
package com.zaldarel.draw;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.transform2.Transform;
import com.b.e.view.Graphics;
import com.b.e.view.RectUtils;

public class TileSprite extends TiledNode
{
    /**
     * Shared by every instance, so its contents are only meaningful within a single drawRegion
     * call.
     */
    private static final BoundingBox2 SCRATCH_RECT = new BoundingBox2();
    /**
     * Holds the destination rectangle captured by the first drawRegion call; draw uses it when
     * hasBits(3, 1) is false.
     */
    private BoundingBox2 texRect;
    private float originX;
    private float originY;
    /**
     * The source region size in image pixels. A zero width means no region has been stored yet,
     * and drawTileRegion then falls back to the whole image.
     */
    private float boundWidth;
    private float boundHeight;
    /**
     * Stays null until createBoundsRect allocates it from the current region. If that happens
     * before the first drawRegion, that call refills it.
     */
    private BoundingBox2 boundsRect;
    /**
     * Set by the first drawRegion call; after that, drawRegion no longer writes texRect or
     * boundsRect.
     */
    private boolean rectInitialized;
    /**
     * Scale of the last region drawn; setFrame redraws with it.
     */
    private float scaleX;
    private float scaleY;

    protected TileSprite(final ImageFactory sprite, final int n, final int n2, final int n3) {
        super(sprite, n, n2, n3);
        this.texRect = new BoundingBox2();
        this.setBits(2, 260);
        this.setMode(0);
    }

    public TileSprite(final TileSprite tileSprite) {
        super(tileSprite);
        this.texRect = new BoundingBox2();
        this.originX = tileSprite.originX;
        this.originY = tileSprite.originY;
        this.boundWidth = tileSprite.boundWidth;
        this.boundHeight = tileSprite.boundHeight;
        this.boundsRect = BoundingBox2.copyOf(tileSprite.boundsRect);
        this.texRect = BoundingBox2.copyOf(tileSprite.texRect);
        this.rectInitialized = tileSprite.rectInitialized;
        this.scaleX = tileSprite.scaleX;
        this.scaleY = tileSprite.scaleY;
    }

    public static void fillRect(final GridLayout gridLayout, final int n, final float n2, final BoundingBox2 boundingBox2) {
        final float width = gridLayout.getWidth();
        final float height = gridLayout.getHeight();
        // Builds a box that uses the layout's width and height as its corner and one cell as its
        // size, all multiplied by n2. For example, width 2, height 3, a 4x5 cell and n2=2 give
        // (4,6)-(12,16).
        boundingBox2.set(width * n2, height * n2, (width + gridLayout.getCellWidth()) * n2, (height + gridLayout.getCellHeight()) * n2);
    }

    public static void fillImageRect(final ImageFragment imageFragment, final float n, final BoundingBox2 boundingBox2) {
        // The scale used is the fragment's own scale times n.
        fillRect(imageFragment.getImage(), imageFragment.getFlags(), imageFragment.getScale() * n, boundingBox2);
    }

    @Override
    protected BoundingBox computeBounds(final BoundingBox boundingBox, final BoundingBox boundingBox2) {
        final BoundingBox adjustBounds = super.computeBounds(boundingBox, boundingBox2);
        if (adjustBounds != null && !this.hasBits(4, 4)) {
            adjustBounds.negate();
        }
       
		return adjustBounds;
    }

    @Override
    public void setFrame(final int n) {
        // Moves the current bounds by their own size times the stored scale and redraws frame n
        // there, passing tileIndex as the flags. Bounds of (0,0)-(10,20) with scale (1, 0.5) shift
        // by (10, 10) to (10,10)-(20,30).
        final float minX = this.bounds.minX;
        final float minY = this.bounds.minY;
        final float maxX = this.bounds.maxX;
        final float maxY = this.bounds.maxY;
        final float n2 = (maxX - minX) * this.scaleX;
        final float n3 = (maxY - minY) * this.scaleY;
        this.drawTileRegion(n, this.tileIndex, minX + n2, minY + n3, maxX + n2, maxY + n3, this.scaleX, this.scaleY);
    }

    /**
     * Lays the sprite out in the given area (SceneNode.attachShape).
     */
    public final void setBoundingBox(final BoundingBox area) {
        this.attachShape(area);
    }

    public final void setBounds(final int n, final int n2, final float minX, final float minY, final float maxX, final float maxY, final float scaleX, final float scaleY) {
        this.drawTileRegion(n, n2, minX, minY, maxX, maxY, scaleX, scaleY);
    }

    @Override
    public void drawTileRegion(final int n, final int n2, final float n3, final float n4, final float n5, final float n6, final float n7, final float n8) {
        final GridLayout layout = this.layout;
        float originX;
        float originY;
        float n9;
        float n10;
        // Without a layout, the stored region is reused, so later calls keep drawing from it. The
        // whole image from (0,0) is taken only while no region exists yet.
        if (layout == null) {
            if (this.boundWidth == 0.0f) {
                n9 = this.image.getWidth();
                n10 = this.image.getHeight();
                originX = (originY = 0.0f);
            }
            else {
                originX = this.originX;
                originY = this.originY;
                n9 = this.boundWidth;
                n10 = this.boundHeight;
            }
        }
        else {
			// Records the requested frame. The layout cell read is offset by startIndex, so frame
			// 2 with startIndex 5 reads cell 7.
			currentFrame=(short)n;
            final int n11 = n + this.startIndex;
            originX = layout.getCellX(n11);
            originY = layout.getCellY(n11);
            n9 = layout.cellWidth;
            n10 = layout.cellHeight;
            if (layout.getReverseFlag() == 0) {
                // cell coordinates are relative; scale them to the image size
                final int width = this.image.getWidth();
                final int height = this.image.getHeight();
                // For example, a relative x of 0.25 on an image 64 pixels wide becomes 16.
                originX *= width;
                originY *= height;
                n9 *= width;
                n10 *= height;
            }
        }
        // The destination width and height are the differences between the corner arguments, so
        // corners (10,10)-(42,26) give 32x16.
        this.drawRegion(this.image, originX, originY, n9, n10, n2, n3, n4, n5 - n3, n6 - n4, n7, n8);
    }

    public void drawRegion(final Bitmap2 image, final float originX, final float originY, final float boundWidth, final float boundHeight, final int tileIndex, final float n, final float n2, final float n3, final float n4, final float scaleX, final float scaleY) {
		this.setImage(image);
        this.originX = originX;
        this.originY = originY;
        this.boundWidth = boundWidth;
        this.boundHeight = boundHeight;
        this.setTileIndex(tileIndex);
        // Only the first call writes texRect and boundsRect. Later regions change what is drawn
        // from, but not the destination that draw uses when hasBits(3, 1) is false.
        if (!this.rectInitialized) {
            this.rectInitialized = true;
            if (this.boundsRect != null) {
                this.boundsRect.minX = originX;
                this.boundsRect.minY = originY;
                this.boundsRect.maxX = originX + boundWidth;
                this.boundsRect.maxY = originY + boundHeight;
            }
            this.texRect.minX = n;
            this.texRect.minY = n2;
            this.texRect.maxX = n + n3;
            this.texRect.maxY = n2 + n4;
        }
        final BoundingBox2 scratch_RECT = SCRATCH_RECT;
        // The scratch box receives the destination rectangle as transformed by RectUtils using the
        // scale and the tile index.
        RectUtils.computeRect(n, n2, n3, n4, scaleX, scaleY, tileIndex, scratch_RECT);
        if (!this.hasBits(4, 4)) {
            scratch_RECT.negate();
        }
        // Bounds are replaced only when bounds.covers rejects the new area, so an area already
        // covered leaves them unchanged and skips the tree invalidation.
        if (!this.bounds.covers(scratch_RECT)) {
            this.bounds.copyFrom(scratch_RECT);
            this.invalidateTree();
        }
        // Scale is stored after the bounds check, so setFrame uses the previous call's scale until
        // this point.
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

	    public void drawWithClip(final Bitmap2 bitmap2, final int n, final GridLayout layout, final int startIndex, final BoundingBox2 boundingBox2, final float n2, final float n3, final float n4) {
        // There are three cases. With no layout and no box, the whole image is drawn at scale n2.
        // With no layout but a box, the whole image is the source and the box times n2 is the
        // destination. With a layout, setupRange selects one cell from startIndex; the destination
        // is the box, or else the whole image, times n2, and it is drawn as frame 0.
        if (layout == null) {
            if (boundingBox2 == null) {
                this.drawAt(bitmap2, n, n2, n3, n4);
            }
            else {
                this.drawRegion(bitmap2, 0.0f, 0.0f, bitmap2.getWidth(), bitmap2.getHeight(), n, boundingBox2.minX * n2, boundingBox2.minY * n2, boundingBox2.width() * n2, boundingBox2.height() * n2, n3, n4);
            }
            
        }
        else {
            this.setupRange(bitmap2, layout, startIndex, 1);
            float minX;
            float minY;
            float maxX;
            float maxY;
            if (boundingBox2 == null) {
                minX = 0.0f;
                minY = 0.0f;
                maxX = bitmap2.getWidth() * n2;
                maxY = bitmap2.getHeight() * n2;
            }
            else {
                minX = boundingBox2.minX * n2;
                minY = boundingBox2.minY * n2;
                maxX = boundingBox2.maxX * n2;
                maxY = boundingBox2.maxY * n2;
            }
            this.drawTileRegion(0, n, minX, minY, maxX, maxY, n3, n4);
        }
    }
	

    /**
     * The whole image is the source. The destination starts at (0,0) and is the image size times
     * n2, so a 64x32 bitmap at 0.5 covers 32x16.
     */
    public void drawAt(final Bitmap2 bitmap2, final int n, final float n2, final float n3, final float n4) {
        this.drawRegion(bitmap2, 0.0f, 0.0f, bitmap2.getWidth(), bitmap2.getHeight(), n, 0.0f, 0.0f, bitmap2.getWidth() * n2, bitmap2.getHeight() * n2, n3, n4);
    }

    public final void drawImage(final Bitmap2 bitmap2, final ImageFragment imageFragment, final float n) {
        this.drawImageFrame(bitmap2, imageFragment, 0, imageFragment.getFrameCount(), n);
    }

    public final void drawImageFrame(final Bitmap2 bitmap2, final ImageFragment imageFragment, final int n, final int n2, final float n3) {
        // The box comes from a pool, and releasePool runs right after drawing, so the box must not
        // be held beyond this call.
        final BoundingBox2 obtain = BoundingBox2.obtain();
        fillImageRect(imageFragment, n3, obtain);
        this.drawImageInto(bitmap2, imageFragment, n, n2, obtain);
        BoundingBox2.releasePool();
    }

    public void drawImageInto(final Bitmap2 bitmap2, final ImageFragment imageFragment, final int n, final int n2, final BoundingBox2 boundingBox2) {
	GridLayout layout = imageFragment.getSourceImage();
        int frameIndex = imageFragment.frameIndex(n);

        // When only some of the frames are requested, the layout is subdivided starting at the
        // first requested frame, and drawing uses frame 0 of the result. When every frame is
        // requested, frameIndex is drawn on the full layout.
        if (n2 != layout.getCount()) {
            layout = layout.subdivide(frameIndex, n2);
            frameIndex = 0;
        }
        this.setup(bitmap2, layout);
        // A scale of 0 is passed for both axes, and the fragment's flags fill the tile index slot.
        this.drawTileRegion(frameIndex, imageFragment.getFlags(), boundingBox2.minX, boundingBox2.minY, boundingBox2.maxX, boundingBox2.maxY, 0.0f, 0.0f);
    }

    public final void drawImageWithRect(final Bitmap2 bitmap2, final ImageFragment imageFragment, final BoundingBox2 boundingBox2) {
        this.drawImageInto(bitmap2, imageFragment, 0, imageFragment.getFrameCount(), boundingBox2);
    }

    @Override
    public void setMode(final int n) {
        super.setMode(n);
    }

    /**
     * Captures the current source region. If it is called before any drawing, it holds zeros until
     * the first drawRegion fills it.
     */
    public void createBoundsRect() {
        (this.boundsRect = new BoundingBox2()).minX = this.originX;
        this.boundsRect.minY = this.originY;
        this.boundsRect.maxX = this.originX + this.boundWidth;
        this.boundsRect.maxY = this.originY + this.boundHeight;
    }

    @Override
    public void draw(final Graphics graphics, final Transform transform, final int n) {
        final boolean rotated = RectUtils.isRotated(this.tileIndex);
        float drawScaleX = 0.0f;
        float drawScaleY;
        float n2;
        float n3;
        float n4;
        float n5;
        // When hasBits(3, 1) holds, the destination follows the transform plus the pick box. Width
        // and height are swapped when the tile index marks a rotation, and both scales are 0.
        // Otherwise the stored texRect and scales are used. Without a pick box, the destination is
        // 0x0 at the transform origin.
        if (this.hasBits(3, 1)) {
            final BoundingBox pickShape = this.getPickShape();
            n5 = transform.getComponent(0);
            n4 = transform.getComponent(1);
            if (pickShape == null) {
                n2 = 0.0f;
                n3 = 0.0f;
            }
            else {
                n5 += pickShape.minX;
                n4 += pickShape.minY;
                if (rotated) {
                    n2 = pickShape.maxY - pickShape.minY;
                    n3 = pickShape.maxX - pickShape.minX;
                }
                else {
                    n2 = pickShape.maxX - pickShape.minX;
                    n3 = pickShape.maxY - pickShape.minY;
                }
            }
            drawScaleY = 0.0f;
        }
        else {
            n5 = this.texRect.minX;
            n4 = this.texRect.minY;
            n2 = this.texRect.maxX - this.texRect.minX;
            n3 = this.texRect.maxY - this.texRect.minY;
            drawScaleX = this.scaleX;
            drawScaleY = this.scaleY;
        }
        // the scaled form is only needed when the target size differs from the source region
        final int n7;
        if (rotated) {
            // For example, a rotated 32x16 source drawn into a 16x32 destination counts as
            // unscaled and goes through drawImage.
            n7 = ((n2 == this.boundHeight && n3 == this.boundWidth) ? 0 : 1);
        }
        else {
            n7 = ((n2 == this.boundWidth && n3 == this.boundHeight) ? 0 : 1);
        }
        final Bitmap2 image = this.image;
        final float originX = this.originX;
        final float originY = this.originY;
        final float boundWidth = this.boundWidth;
        final float boundHeight = this.boundHeight;
        final int tileIndex = this.tileIndex;
        if (n7 != 0) {
            graphics.drawImageScaled(image, originX, originY, boundWidth, boundHeight, tileIndex, n5, n4, n2, n3, drawScaleX, drawScaleY);
        }
        else {
            graphics.drawImage(image, originX, originY, boundWidth, boundHeight, tileIndex, n5, n4, drawScaleX, drawScaleY);
        }
    }

    @Override
    public Object copy() {
        return new TileSprite(this);
    }
}
