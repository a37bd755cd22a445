/*
 * Reads and replaces the text instance that an object draws its glyphs with.
 */
package com.b.e.n.text;

public interface GlyphInstanceHolder {
    public TextBase getGlyphInstance();
    public void setGlyphInstance(TextBase instance);
}
