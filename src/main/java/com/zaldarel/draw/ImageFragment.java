/*
 * Selects a run of frames from a grid layout and views that run with a scale and flags. It keeps
 * two layouts: image, which must carry reverse flag 1, and sourceImage, which is whichever layout
 * was passed first. The size and aspect getters read image and swap width and height when the
 * flags mark a rotation. Because of that, image must be non-null before any of them is called.
 */
package com.zaldarel.draw;

import com.app.log.Preconditions;
import com.b.e.q.geom.Proportional;
import com.core.util.Copyable;
import com.b.e.view.RectUtils;

public class ImageFragment implements Proportional, Copyable
{
    private GridLayout image;
    private GridLayout sourceImage;
    private int offset;
    private int frameCount;
    private float scale;
    private int flags;

    /**
     * The scaled layout becomes sourceImage and the given layout becomes image, so the given
     * layout must have reverse flag 1 or the assertion fails.
     */
    public ImageFragment(final GridLayout gridLayout, final int n) {
        this(gridLayout.scaled(n), gridLayout);
    }

    public ImageFragment(final GridLayout gridLayout, final GridLayout gridLayout2) {
        // Covers every frame of the first layout, starting at frame 0.
        this(gridLayout, gridLayout2, 0, gridLayout.getCount());
    }

    public ImageFragment(final GridLayout image, final GridLayout gridLayout, final int offset, final int frameCount) {
        this.scale = 1.0f;
        this.flags = 0;
        this.offset = offset;
        this.frameCount = frameCount;
        // If a second layout is given, it is used and is asserted to have reverse flag 1. Without
        // it, the first layout is used only when it already has that flag; otherwise image stays
        // null.
        if (gridLayout != null) {
            Preconditions.checkAssertion("ImageFragment", "<init>", gridLayout.getReverseFlag() == 1);
            this.image = gridLayout;
        }
        else if (image != null && image.getReverseFlag() == 1) {
            this.image = image;
        }
        this.sourceImage = image;
    }

    public ImageFragment(final ImageFragment imageFragment) {
        this.scale = 1.0f;
        this.flags = 0;
        this.copyFrom(imageFragment);
    }

    /**
     * Converts a frame number relative to this fragment into a frame number in the layout; with
     * offset 5, frame 2 maps to 7.
     */
    public final int frameIndex(final int n) {
        return this.getOffset() + n;
    }

    public ImageFragment setScale(final float scale) {
        this.scale = scale;
        return this;
    }

    public void copyFrom(final ImageFragment imageFragment) {
        this.image = imageFragment.image;
        this.sourceImage = imageFragment.sourceImage;
        this.offset = imageFragment.offset;
        this.frameCount = imageFragment.frameCount;
        this.scale = imageFragment.scale;
        this.flags = imageFragment.flags;
    }

    public final GridLayout getSourceImage() {
        return this.sourceImage;
    }

    public final GridLayout getImage() {
        return this.image;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final float getScale() {
        return this.scale;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final float getScaledWidth() {
        // With a rotation flag set, a 20x10 cell at scale 2 reports a width of 20 here and a
        // height of 40 from getScaledHeight.
        return (RectUtils.isRotated(this.flags) ? this.image.getCellHeight() : this.image.getCellWidth()) * this.scale;
    }

    @Override
    public final float getAspectX() {
        if (RectUtils.isRotated(this.flags)) {
            return this.image.getAspectY();
        }
        return this.image.getAspectX();
    }

    @Override
    public final float getAspectY() {
        if (RectUtils.isRotated(this.flags)) {
            return this.image.getAspectX();
        }
        return this.image.getAspectY();
    }

    public final float getScaledHeight() {
        return (RectUtils.isRotated(this.flags) ? this.image.getCellWidth() : this.image.getCellHeight()) * this.scale;
    }

    @Override
    public Object copy() {
        return new ImageFragment(this);
    }
}
