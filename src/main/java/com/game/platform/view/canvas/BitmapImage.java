/*
 * Wraps an Android Bitmap as an engine image. The constructor copies the bitmap's size and adds
 * flags for mutability and alpha. createGraphics returns an AndroidCanvas that draws into the
 * bitmap itself, with a clip covering the whole image. onRelease recycles the bitmap.
 */
package com.game.platform.view.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.b.e.view.Graphics;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.ImageFactory;
import com.zaldarel.draw.NullOverlay;
import com.zaldarel.draw.RenderHost;

public class BitmapImage extends Bitmap2 {

    /**
     * Package-private so that AndroidCanvas.drawImage can read the bitmap directly.
     */
    Bitmap bitmap;

    public BitmapImage(Bitmap img, ImageFactory creator) {
        super(creator, bitmapFlags(img));
        bitmap = img;
        setSize(img.getWidth(), img.getHeight());
        if (img.isMutable()) addFlags(16);
        if (img.hasAlpha()) addFlags(32);

    }

    /**
     * Returns 1 for any bitmap.
     */
    public final static int bitmapFlags(Bitmap img) {
        int extra = 1;
        img.getConfig();

        return extra;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected Graphics createGraphics() {
        RenderHost host = getSprite().getHost();
        Graphics canvas = new AndroidCanvas(host);
        Canvas android = new Canvas(bitmap);
        canvas.setLayer(new NullOverlay(host, this), android);
        canvas.setClipArea(0, 0, width, height);
        return canvas;
    }

    /**
     * Rows are read with stride w, so a 4 by 3 image fills 12 ints in row order.
     */
    @Override
    public int[] getIntPixels() {
        int w = getWidth();
        int h = getHeight();
        int[] colors = new int[w * h];
        bitmap.getPixels(colors, 0, w, 0, 0, w, h);
        return colors;
    }

    /**
     * The field is set to null after recycle, so a second release call skips the recycle.
     */
    @Override
    public void onRelease() {
        super.onRelease();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
