/*
 * Immutable glyph metrics set once in the constructor: the glyph's source rectangle in the font
 * image plus the pen advance.
 */
package com.b.e.n.text;

/**
 * Where one character of a bitmap font sits in the font's image, and how far the pen moves after
 * drawing it.
 */
public class GlyphInfo {
    /** Left edge of the glyph's cell in the font image. */
    public final int srcX;
    /** Top edge of the glyph's cell in the font image. */
    public final int srcY;
    /**
     * Size of the cell; with srcX and srcY it gives the rectangle read from the font image.
     */
    public final int width;
    public final int height;
    /** Distance to the next character's origin. */
    public final int advance;

    public GlyphInfo(int srcX, int srcY, int width, int height, int advance) {
        this.srcX = srcX;
        this.srcY = srcY;
        this.width = width;
        this.height = height;
        this.advance = advance;
    }
}
