/*
 * A single-method callback that is handed a Bitmap2 once it is ready.
 */
package com.zaldarel.draw;

public interface BitmapListener
{
    void onBitmapReady(final Bitmap2 p0);
}
