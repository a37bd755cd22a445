/*
 * Carries out the engine's PanelBase drawing calls on an Android Canvas that arrives as the key in
 * setLayer. The caller must call setLayer before drawing and resetLayer afterwards; resetLayer
 * undoes every save counted in saveCount and drops the canvas. One Paint holds the current color
 * and style for all calls, and the scratch Rect, RectF, Matrix and BoundingBox2 objects are reused
 * on each call, so one instance serves one drawing sequence at a time.
 */
package com.game.platform.view.canvas;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.Rect2D;
import com.b.e.view.ColorMath;
import com.b.e.view.Layer;
import com.b.e.view.RectUtils;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.PanelBase;
import com.zaldarel.draw.RenderHost;

public class AndroidCanvas extends PanelBase {

    /**
     * saveCount counts canvas.save calls that resetLayer must still restore; clipCount counts
     * viewports set since the last reset.
     */
    private int saveCount, clipCount;
    private Canvas canvas;

    private Rect srcRect = new Rect(), dstRect = new Rect();
    private RectF clipRectF = new RectF();
    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();
    private int[] offset = new int[2];

    private BoundingBox2 tmpPoint = new BoundingBox2();

    public AndroidCanvas(RenderHost tweenHost) {
        super(tweenHost);

    }

    private void setCanvas(Canvas c) {
        canvas = c;
    }

    /**
     * Draws a line from (x, y) to (x2, y2) with the current paint.
     */
    @Override
    public void fillRect(float x, float y, float x2, float y2) {
        canvas.drawLine(x, y, x2, y2, paint);
    }

    /**
     * Acts only when bit 1 of mask is set. If channel 0 of presence is 0, the whole canvas is
     * cleared to transparent; otherwise presence becomes the paint color and the viewport area is
     * filled through strokeRect.
     */
    @Override
    public void applyFlags(int presence, int mask) {

        if ((mask & 1) != 0) {
            int R = ColorMath.getChannel(presence, 0);
            boolean clear = R == 0;
            if (clear) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            }
            else {
                setAlpha(presence);
                strokeRect(viewX, viewY, viewW, viewH);
            }
        }
    }

    /**
     * The source rectangle is the image region truncated to ints, so subX 2.7 gives left 2. The
     * destination has the same imgW by h2 size, placed at (x, y).
     */
    @Override
    public void drawImage(Bitmap2 img, float subX, float subY, float imgW, float h2, int transform,
        float x, float y, float w2, float h) {
        boolean restore2 = false;
        final Rect srcRect = this.srcRect;
        final RectF d = clipRectF;
        srcRect.left = (int) subX;
        srcRect.top = (int) subY;
        srcRect.right = (int) (subX + imgW);
        srcRect.bottom = (int) (subY + h2);
        d.left = x;
        d.top = y;
        d.right = x + imgW;
        d.bottom = y + h2;

        Canvas canvas = this.canvas;
        float rotation = RectUtils.getRotation(transform);
        boolean mirrored = RectUtils.isMirrored(transform);
        // Extra work is needed when a target size (w2, h) or a transform code is given; a plain
        // call draws straight into the destination.
        boolean specialTransform = w2 != 0 || h != 0 || (transform != 0);
        final BoundingBox2 tmpPoint = this.tmpPoint;
        if (specialTransform) {
            if (transform != 0) {
                // This save is undone by the restore after drawBitmap, so the translate, rotate
                // and scale calls do not affect later draws.
                canvas.save();

                if (w2 != 0 || h != 0) {
                    RectUtils.computeRect(0.0F, 0.0F, imgW, h2, w2, h, transform, tmpPoint);
                    canvas.translate(tmpPoint.minX, tmpPoint.minY);

                }
                RectUtils.computeRotatedRect(imgW, h2, transform, tmpPoint);

                canvas.translate(-tmpPoint.minX, -tmpPoint.minY);

                // radians to degrees
                rotation *= 57.295776F;
                if (rotation != 0.0F) {
                    canvas.rotate(rotation, x, y);

                }
                // The three steps together map a horizontal coordinate p to 2x - p, which mirrors
                // the image around the vertical line at x; with x = 10, p = 15 maps to 5.
                if (mirrored) {
                    canvas.translate(-x, 0);

                    canvas.scale(-1, 1);

                    canvas.translate(-3 * x, 0);
                }
                restore2 = true;
            }
            else {
                // Without a transform only the destination moves, by the offset computed for the
                // target size, and no canvas state is saved.
                RectUtils.computeRect(0.0F, 0.0F, imgW, h2, w2, h, transform, tmpPoint);

                d.offset(tmpPoint.minX, tmpPoint.minY);
            }
        }

        // The cast requires images created as BitmapImage, such as those BitmapLoader returns.
        canvas.drawBitmap(((BitmapImage) img).bitmap, srcRect, d, paint);

        if (restore2) {
            canvas.restore();

        }

    }

    @Override
    public void setLayer(Layer surf, Object key) {
        super.setLayer(surf, key);
        // The key must be an android.graphics.Canvas, or the cast fails.
        setCanvas((Canvas) key);
    }

    @Override
    public void resetLayer() {
        // The canvas is captured before super.resetLayer runs, and the loop then restores it once
        // for each counted save.
        final Canvas canvas = this.canvas;
        super.resetLayer();

        while (saveCount > 0) {
            saveCount--;
            canvas.restore();
        }
        clipCount = 0;
        setCanvas(null);
    }

    /**
     * Draws the rectangle's outline; the paint style is left as STROKE for later calls.
     */
    @Override
    public void drawRect(float x, float y, float rw, float rh) {
        final RectF rect = clipRectF;
        rect.left = x;
        rect.top = y;
        rect.right = x + rw;
        rect.bottom = y + rh;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
    }

    public final Canvas getCanvas() {
        return canvas;
    }

    /**
     * Despite the method name, this fills the rectangle, because it sets the paint style to FILL.
     */
    @Override
    public void strokeRect(float x, float y, float w, float h) {

        RectF d = clipRectF;
        d.left = x;
        d.right = x + w;
        d.top = y;
        d.bottom = y + h;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(d, paint);

    }

    /**
     * The whole int is used as the paint color, so it carries alpha and RGB together.
     */
    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        paint.setColor(alpha);
    }

    /**
     * noPrev is computed before super.setViewport changes the view size. If a clip is already
     * active and the base clip differs from the old view, restore and save replace that clip
     * without raising saveCount. Otherwise a new save is counted for resetLayer to undo, and the
     * new rectangle is clipped.
     */
    @Override
    public void setViewport(float x, float y, float w, float h) {
        Rect2D clip = getBaseClip();
        boolean noPrev = clip.width == viewW && clip.height == viewH;
        super.setViewport(x, y, w, h);
        if (clipCount != 0 && !noPrev) {
            canvas.restore();
            canvas.save();
        }
        else {
            canvas.save();
            saveCount++;
        }
        canvas.clipRect(x, y, x + w, y + h);
        clipCount++;
    }
}
