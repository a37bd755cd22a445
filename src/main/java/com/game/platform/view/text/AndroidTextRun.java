/*
 * Draws a run of chars onto an AndroidCanvas with the paint of the run's AndroidFont. Any anchor
 * except 9 first moves the position to an aligned box, using the measured width and the ascent as
 * height. The baseline is then lowered by the font's descent.
 */
package com.game.platform.view.text;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.b.e.q.geom.BoundingBox2;
import com.b.e.view.Graphics;
import com.b.e.view.RectUtils;
import com.b.e.n.text.FilteredTextBase;
import com.b.e.n.text.FontFace;
import com.game.platform.view.canvas.AndroidCanvas;

public class AndroidTextRun extends FilteredTextBase {

    /**
     * One static instance is shared by all runs, so drawChars calls on different threads would
     * overwrite each other's layout.
     */
    private static final BoundingBox2 layoutResult = new BoundingBox2();

    public AndroidTextRun(int initialFlags, float scale) {
        super(initialFlags, scale);
    }

    public AndroidTextRun(AndroidTextRun other) {
        super(other);
    }

    @Override
    public void drawChars(Graphics g, char[] arr, int startIndex, int length, float x, float y, int anchor) {
        FontFace ft = font;
        // Anchor 9 keeps (x, y) unchanged; any other anchor replaces them with the top-left corner
        // of the aligned box.
        if (anchor != 9) {
            final BoundingBox2 bt = layoutResult;
            float w = ft.measureText(arr, startIndex, length), h = ft.getAscent();
            RectUtils.computeAlignedRect(x, y, w, h, anchor, 0, bt);
            x = bt.minX;
            y = bt.minY;
        }
        // The graphics object must be an AndroidCanvas and the font an AndroidFont, or these casts
        // fail.
        final Canvas cg = ((AndroidCanvas) g).getCanvas();
        final Paint paint = ((AndroidFont) ft).paint;
        // The graphics color value, alpha included, becomes the text color.
        paint.setColor(g.getAlpha());
        // drawText takes a count rather than an end index, so length is passed
        // here.
        cg.drawText(arr, startIndex, length, x, y + ft.getDescent(), paint);
    }

    /**
     * Copies go through the copy constructor and keep the same type.
     */
    @Override
    public Object copy() {
        return new AndroidTextRun(this);
    }

}
