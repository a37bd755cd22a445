/*
 * Base for bitmaps that carry a size, a pixel format and a reference count on top of Entity.
 * Subclasses supply pixels as ints through getIntPixels. getPixels can premultiply those ints, and
 * getBytes packs them into a byte layout chosen by a format code. getTexture and release work as a
 * counting pair: each getTexture call adds one reference before asking the subclass for a
 * Graphics, and release disposes the bitmap once the count falls back to zero. The aspect getters
 * divide width by height, so both must be set through setSize or the copy constructor first.
 */
package com.zaldarel.draw;

import com.app.entity.Entity;
import com.b.e.q.geom.Proportional;
import com.b.e.view.ColorMath;
import com.b.e.view.Graphics;

public abstract class Bitmap2 extends Entity implements Proportional
{
    /**
     * The count is kept in a short, so it wraps after 32767 retains that have no matching release.
     */
    private short refCount;
    protected int width;
    protected int height;
    private int format;

    protected Bitmap2(final ImageFactory imageFactory, final int format) {
        super(imageFactory, 102);
        this.setFormat(format);
    }

    protected Bitmap2(final Bitmap2 bitmap2) {
        super(bitmap2);
        this.width = bitmap2.width;
        this.height = bitmap2.height;
        this.format = bitmap2.format;
    }

    /**
     * Reverses the row order in place, using one temporary row buffer: row r is swapped with row
     * n2-1-r, and each row is n*n3 bytes. For n=4, n2=3, n3=4 a row is 16 bytes, the loop runs
     * once and swaps bytes 0-15 with bytes 32-47. With an odd row count the middle row stays where
     * it is.
     */
    public static void flipRows(final byte[] array, final int n, final int n2, final int n3) {
        final int n4 = n * n3;
        int i = 0 + (n2 - 1) * n4;
        final byte[] array2 = new byte[n4];
        int n5 = 0;
        for (int row = 0; row < n2 / 2; ++row) {
            System.arraycopy(array, n5, array2, 0, n4);
            System.arraycopy(array, i, array, n5, n4);
            System.arraycopy(array2, 0, array, i, n4);
            n5 += n4;
            i -= n4;
        }
    }

    protected void setSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The int argument is not consulted here. Only the flag decides whether the pixel ints are
     * premultiplied in place before they are returned.
     */
    public int[] getPixels(final int n, final boolean b) {
        final int[] intPixels = this.getIntPixels();
        if (b) {
            ColorMath.premultiplyAlpha(intPixels);
        }
        return intPixels;
    }

    protected abstract Graphics createGraphics();

    protected void setFormat(final int format) {
        this.format = format;
    }

    /**
     * Format code 2 goes through ColorMath.toBytes, and every other code is passed on to
     * toBytesFormat.
     */
    public final byte[] getBytes(final int n, final boolean b) {
        final int[] pixels = this.getPixels(n, b);
        byte[] array;
        if (n == 2) {
            array = ColorMath.toBytes(pixels);
        }
        else {
            array = ColorMath.toBytesFormat(pixels, n);
        }
        return array;
    }

    public abstract int[] getIntPixels();

    protected final ImageFactory getSprite() {
        return (ImageFactory)this.getShape();
    }

    @Override
    protected void onRelease() {
        super.onRelease();
    }

    public final int getWidth() {
        return this.width;
    }

    @Override
    public final float getAspectX() {
        // This is float division, so a zero height gives infinity or NaN instead of throwing.
        return (float)this.width / this.height;
    }

    @Override
    public final float getAspectY() {
        return (float)this.height / this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public Graphics getTexture() {
        this.retain();
        return this.createGraphics();
    }

    /**
     * The base class holds no raw bytes; a subclass that keeps a byte buffer returns it here.
     */
    public byte[] getData() {
        return null;
    }

    public int getFormat() {
        return this.format;
    }

    /**
     * Returns false only when flag 32 is set and flag 128 is not, so any bitmap without flag 32
     * counts as having alpha.
     */
    public final boolean hasAlpha() {
        return !this.hasFlag(32) || this.hasFlag(128);
    }

    public boolean isRecyclable() {
        return true;
    }

    public Bitmap2 resolve() {
        return this;
    }

    public void retain() {
        ++this.refCount;
    }

    /**
     * Drops a reference taken with retain; the bitmap is disposed when the last one goes.
     */
    public void release() {
        if (--this.refCount == 0) {
            this.dispose();
        }
    }

    public final int getRefCount() {
        return this.refCount;
    }
}
