/*
 * Measures and styles text with an Android Typeface through one Paint. Setting the ascent makes it
 * the Paint's text size, reads the real font metrics, and stores the derived height as the
 * descent. The constructor calls setAscent, so paint exists once construction ends. AndroidTextRun
 * objects from createGlyph then draw with that same Paint.
 */
package com.game.platform.view.text;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.app.bits.BitUtils;
import com.b.e.n.text.FontFace;
import com.b.e.n.text.FontManager;
import com.b.e.n.text.TextBase;

/**
 * Res for Android fonts.
 */
public class AndroidFont extends FontFace {

    private Typeface typeface;
    /**
     * Reused for each metrics read so that no new object is allocated.
     */
    private android.graphics.Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    /**
     * Package-private so that AndroidTextRun can draw with the paint directly.
     */
    Paint paint;

    /**
     * typeface is assigned before setAscent because applyPaint reads it.
     */
    public AndroidFont(Typeface tface, FontManager host, int stFlags, float mgr2d, String fontName) {
        super(host, fontName, stFlags);

        typeface = tface;
        addFlags(8192);
        setAscent(mgr2d);

    }

    /**
     * The existing Paint is reused; only the first call creates one.
     */
    @Override
    protected void setAscent(float value) {
        super.setAscent(value);
        Paint paint = this.paint;
        applyPaint(paint == null ? new Paint() : paint);

    }

    private void applyPaint(Paint paint) {
        this.paint = paint;
        // The ascent is used as the requested text size; the real font metrics then feed
        // weightedShare, whose result becomes the descent.
        float idealHeight = getAscent();
        paint.setTextSize(idealHeight);
        paint.setTypeface(typeface);
        paint.getFontMetrics(fontMetrics);
        float mHeight = weightedShare(idealHeight, -fontMetrics.ascent, fontMetrics.descent,
                fontMetrics.leading);
        setDescent(mHeight);
    }

    /**
     * Bit 128 adds BOLD and bit 256 adds ITALIC, so a style of 384 gives BOLD | ITALIC and 0 gives
     * a plain style.
     */
    public static int getNamesFor(int style) {
        int fstyle = 0;
        if (BitUtils.hasAnyBit(style, 128)) {
            fstyle |= Typeface.BOLD;
        }
        if (BitUtils.hasAnyBit(style, 256)) {
            fstyle |= Typeface.ITALIC;
        }
        return fstyle;
    }

    /**
     * Copies the char into the one-element buffer because Paint measures a char array range.
     */
    @Override
    public final float measureChar(char c) {
        buffer[0] = c;
        return paint.measureText(buffer, 0, 1);
    }

    @Override
    public final float measureText(char[] arr, int pos, int length) {
        return paint.measureText(arr, pos, length);
    }


    @Override
    public TextBase createGlyph(int style, float pix) {
        AndroidTextRun m = new AndroidTextRun(style, pix);
        m.applyFont(this);
        return m;
    }

}
