/*
 * Font that builds its glyph image by drawing each character with another text instance.
 * setGlyphInstance takes ascent, descent, style and, from a TextBlock font, colors from that
 * instance's font. Until a glyph table exists, measureChar asks the instance directly.
 * useAlternateMode obtains a width and height, drops a bitmap whose size no longer matches, and
 * calls createCharImages, which draws every character of the char set into its glyph cell. Color 0
 * is the background and color 1 the drawing color.
 */
package com.b.e.n.text;

import com.b.e.view.ColorMath;
import com.b.e.view.Graphics;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.ImageFactory;
import com.b.e.locale.CharSet;

public class ProxyFont  extends TextBlock implements GlyphInstanceHolder{

    private TextBase glyphInstance;

    private ImageFactory factory;
    protected ProxyFont(FontManager fontFactory, ImageFactory imageFactory, TextBase instance){
        super(fontFactory, instance.getFont().getName(), 0);
        this.factory = imageFactory;
        // The instance must be stored before the setColor calls below, because the overriding
        // setColor reads glyphInstance.getGlyphCount().
        setGlyphInstance(instance);
        setFlag(6144);
        setColor(0, 16711935);
        setColor(1, -1);
    }
    
    @Override
    public final float measureChar(char charToMesure){
        // Without a laid-out glyph table there are no widths of its own, so the instance measures
        // the character.
        if (getGlyphs() == null) {
            return glyphInstance.measureChar(charToMesure);
        }
        return super.measureChar(charToMesure);
    }

    @Override
    public final TextBase getGlyphInstance() {
        return glyphInstance;
    }

    protected Bitmap2 createCharImages(Bitmap2 bitmapData, int width, int height, CharSet image, GlyphInfo[] glyphs) {
        if (bitmapData == null) {
            // A passed-in bitmap is drawn over and reused; only a null one causes a new blank
            // image of the requested size.
            bitmapData = factory.createBlank(width, height);
        }
        bitmapData.setLanguage("ProxyImageFont.createCharImagesFromBitmapData");
        Graphics saved = bitmapData.getTexture();
        GlyphInfo glyph;
        TextBase instance = glyphInstance;
        hasFlag(16);
        
        int charCount = image.size();
        int background = getColor(0);
        int font = getColor(1);

        saved.setAlphaForce(background);
        saved.setAlpha(font);
        
        char ch;
        int x, y;
        float float_x, float_y;
        // image and glyphs are parallel: glyph i holds the cell for image.charAt(i), so glyphs
        // needs at least image.size() entries.
        for (int i = 0; i<charCount; i++) {
            glyph = glyphs[i];
            x = glyph.srcX;
            y = glyph.srcY;
            float_x = x;
            float_y = y;
            // The viewport confines each drawn character to its glyph cell.
            saved.setViewport(float_x, float_y, (int)glyph.width, (int)glyph.height);
            ch = image.charAt(i);
            instance.drawChar(saved, ch, float_x, float_y, 9);
        }
        saved.dispose();

        // Bitmaps with flag 32 get flag 128 unless this face has flag 16384; others are replaced
        // by a tinted copy when channel 0 of the background color is not 255, and the original is
        // disposed so only the returned image remains.
        if (bitmapData.hasFlag(32)) {
            if (!hasFlag(16384)) {
                bitmapData.setFlag(128);
            }

        } else {
            int alpha = ColorMath.getChannel(background, 0);
            if(alpha != 255){
                Bitmap2 scaledData = factory.tintImage(bitmapData, background, alpha);
                bitmapData.dispose();
                bitmapData = scaledData;
            }
        }
        return bitmapData;
    }

    /**
     * Set a color, also on the glyph instance when it has that index.
     *
     * @param index color index
     * @param color color value
     */
    @Override
    public void setColor(int index, int color) {
        // The color is passed to the instance through setGlyphWidth only when the index is below
        // its glyph count; this face always stores it.
        if (index < glyphInstance.getGlyphCount()) {
            glyphInstance.setGlyphWidth(index, color);
        }
        super.setColor(index, color);
    }

    @Override
    public void setGlyphInstance(TextBase instance) {
        float scale = instance.getBaseHeight();
        FontFace font = instance.getFont();

        // Nothing changes when the same instance is given again with an unchanged base height and
        // font name.
        if (glyphInstance == instance &&
                ascent == scale &&
                font.getName().equals(getName())) {
            return;
        }

        glyphInstance = instance;
        
        setAscent(scale);
        setDescent(font.descent);

        // copyStyle ends with reload, so the new style is applied at once.
        FontStyleCopier.copyStyle(this, font);

        if (font instanceof TextBlock) {
            TextBlock block = (TextBlock) font;
            // super.setColor stores the colors here without passing them back into the instance
            // they came from.
            super.setColor(0, block.getColor(0));
            super.setColor(1, block.getColor(1));
        }

    }
    
    @Override
    protected boolean canRenderText(char[] textBoundsToSet) {
        // The instance's font sees the text first; its result is ignored and this face's own
        // result is returned.
        glyphInstance.getFont().canRenderText(textBoundsToSet);
        return super.canRenderText(textBoundsToSet);
    }

    @Override
    protected void useAlternateMode() {

        Bitmap2 glyphData = getBitmapData();

        final int width = reloadFonts();
        int height = useDefaultMode();

        // A bitmap whose size differs from the new width and height is released, so
        // createCharImages creates a new one.
        if (glyphData != null
                && (glyphData.getWidth() != width || glyphData.getHeight() != height)) {
            setBitmap((Bitmap2) null);
            glyphData = null;
        }
        
        // A width of 0 skips drawing, but flag 131072 is still cleared.
        if (width != 0) {
            Bitmap2 bitmapData = createCharImages(glyphData, width, height, getImageData(), getGlyphs());
            if (bitmapData != glyphData) {
                setBitmap(bitmapData);
            }
        }
        clearFlag(131072);
    }
}
