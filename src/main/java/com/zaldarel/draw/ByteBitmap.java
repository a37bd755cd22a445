/*
 * Keeps pixels as a raw byte buffer in a given format and converts them to ints when asked;
 * resolve turns it into a factory-made bitmap built from those ints.
 */
package com.zaldarel.draw;

import com.util.array.PrimitiveArrays;
import com.b.e.view.ColorMath;
import com.b.e.view.Graphics;

public class ByteBitmap extends Bitmap2
{
    private byte[] pixels;

    public ByteBitmap(final ImageFactory imageFactory, final int n) {
        super(imageFactory, n);
    }

    public ByteBitmap(final ByteBitmap byteBitmap) {
        super(byteBitmap);
        this.pixels = (byte[])(Object)PrimitiveArrays.shallowCloneArray(byteBitmap.pixels);
    }

    public void setPixels(final int n, final int n2, final int n3, final byte[] array) {
        this.setPixels(n, n2, n3, array, null);
    }

    /**
     * Chooses the buffer in one of three ways. With no source, a zeroed buffer of
     * width*height*channels for the format is allocated. A source on its own is copied, so later
     * edits to the caller's array do not reach this bitmap. When the second array is given,
     * ColorMath.remapBytes builds the buffer. Size, data and format are then set together.
     */
    public void setPixels(final int n, final int n2, final int n3, final byte[] array, final byte[] array2) {
        byte[] remapBytes;
        if (array2 == null) {
            if (array == null) {
                remapBytes = new byte[n2 * n3 * ColorMath.channelCountOf(n)];
            }
            else {
                remapBytes = new byte[array.length];
                System.arraycopy(array, 0, remapBytes, 0, array.length);
            }
        }
        else {
            remapBytes = ColorMath.remapBytes(array, array2, n);
        }
        this.setSize(n2, n3);
        this.setData(remapBytes);
        this.setFormat(n);
    }

    /**
     * Also sets flag 2, which marks that a byte buffer is present.
     */
    protected void setData(final byte[] pixels) {
        this.pixels = pixels;
        this.addFlags(2);
    }

    @Override
    protected Graphics createGraphics() {
        return null;
    }

    @Override
    public int[] getIntPixels() {
        return ColorMath.toInts(this.getData(), this.getFormat());
    }

    @Override
    public byte[] getData() {
        return this.pixels;
    }

    @Override
    public boolean isRecyclable() {
        return false;
    }

    @Override
    public Bitmap2 resolve() {
        // Returns a new bitmap from the factory rather than this one, built from the current int
        // pixels and size.
        return this.getSprite().createFromPixels(this.getIntPixels(), this.getWidth(), this.getHeight());
    }

    @Override
    public Object copy() {
        return new ByteBitmap(this);
    }
}
