package com.zaldarel.draw;

/**
 * Callback that receives a bitmap.
 */
public interface BitmapListener
{
    void onBitmap(final Bitmap2 p0);
}
