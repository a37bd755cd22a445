package com.b.e.n.text;

import com.zaldarel.draw.Bitmap2;
import com.b.e.locale.CharSet;
import com.app.core.util.BitMath;

public class BitmapFont  extends FontFace {

    /**
     * Graphic texture.
     */
    Bitmap2 bitmap;
    
    /**
     * Characters available as bitmap.
     */
    private CharSet image;

    /**
     * Description of all chars available as bitmap.
     */
    private GlyphInfo[] glyphs;

    /**
     * Fixed width of every character; used when greater than 0.
     */
    private int fixedWidth;

    public BitmapFont(FontManager manager, String name, int flags){
        super(manager, name, flags);
        setFlag(32768);
    }

    @Override
    public float measureChar(char charToMesure){
        // A positive fixed width overrides per-glyph widths for every character.
        int glyphWidth = fixedWidth;
        if(glyphWidth > 0){
            return glyphWidth;
        }
        GlyphInfo glyph = findGlyph(charToMesure);
        if (glyph != null) {
            return glyph.width;
        }
        return 0;
    }

    @Override
    public float measureText(char[] chars, int offset, int length){
        int glyphWidth = this.fixedWidth;
        if(glyphWidth > 0){
            return glyphWidth * length;
        }
        float total = 0;
        int i = (offset+length)-1;
        for (; offset <= i; offset++) {
            GlyphInfo glyph = findGlyph(chars[offset]);
            if (glyph != null) {
                // the last character counts its width instead of its advance
                total += offset < i ? glyph.advance : glyph.width;
            }
        }
        return total;
    }

    @Override
    public TextBase createGlyph(int sizeLevel, float fontSize){
        TextBase c;
        if(hasFlag(32768)){
            c = new ScaledText(sizeLevel, fontSize);
        }else{
            c = new AlignedText(sizeLevel, fontSize);
        }
        c.applyFont(this);
        return c;
    }

    protected void setBitmap(Bitmap2 bitmap){
        this.bitmap = bitmap;
    }

    protected void setImageAndGlyphs(CharSet set, GlyphInfo[] glyphs) {
        image = set;
        setGlyphArray(glyphs);
    }

    protected void setGlyphArray(GlyphInfo[] glyphs){
        this.glyphs = glyphs;
    }

    protected GlyphInfo[] layoutGlyphs(CharSet text, float lineHeight, int[] imageSize, int x, int y, int width, int height, int space, int lineSpacing){
        
        int lineWidth = 0;
        int maxLineWidth = 0;
        // With width 0 the line starts at 1 pixel and doubles up to the maximum image size, so
        // widths stay powers of two from 1.
        if(width == 0){
            maxLineWidth = this.getMaxImageSize();
            lineWidth = 1;
        }else{
            lineWidth = maxLineWidth = width;
        }
        int charX, charY, charW, charH;
        // Flag 16 gives every cell the width of a space.
        final boolean fixedSize = hasFlag(16);
        int charCount = text.size();

        final int spaceCharWidth = fixedSize?(int)Math.ceil(measureChar(' ')):0;
        final int cellHeight = (int)Math.ceil(lineHeight);
        GlyphInfo[] glyphInfos = new GlyphInfo[charCount];
        
        charY = y; charX = x;
        int charIndex;
        for (int i = 0; i<charCount; i++) {
            charW = spaceCharWidth;
            if(!fixedSize){
                charIndex = text.charAt(i);
                charW = (int) Math.ceil(measureChar((char) charIndex));
            }
            // widen the line up to the maximum, then wrap to the next line
            while (charX + charW > lineWidth) {
                if(maxLineWidth == lineWidth){
                    if(charX == 0){
                        // the glyph is wider than a whole line; keep it at the line start
                        break;
                    }
                    charY += cellHeight + lineSpacing;
                    charX = 0;
                }else{
                    lineWidth <<= 1;
                }
            }
            glyphInfos[i] = new GlyphInfo(charX, charY, charW, cellHeight, charW);
            charX += charW + space;
        }
        
        // With height 0 the image height is rounded up to a power of two covering the last row, so
        // 70 becomes 128.
        charH = height==0 ?
            BitMath.ceilPowerOfTwo((int) Math.ceil((float) (charY + cellHeight))):
            height;

        if(imageSize != null){
            imageSize[0] = lineWidth;
            imageSize[1] = charH;
        }
        return glyphInfos;
    }

    protected final int getGlyphIndex(char c){
        // No glyph exists before the font's first layout.
        return image == null ? -1 : image.indexOf(c);
    }

    /**
     * Gets the information about a certain glyph.
     *
     * @param c The character for which to get the glyph
     * @return The information about the glyph, or null
     */
    public GlyphInfo findGlyph(char c) {
        int index = getGlyphIndex(c);
        if(index == -1){
            return null;
        }
        return glyphs[index];
    }

    public Bitmap2 getBitmap() {
        return bitmap;
    }

    /**
     * The image the glyphs are drawn from; subclasses may rebuild it first.
     */
    public Bitmap2 getFontName() {
        return bitmap;
    }

    protected final Bitmap2 getBitmapData() {
        return bitmap;
    }

    protected final CharSet getImageData(){
        return image;
    }

    protected final GlyphInfo[] getGlyphs() {
        return glyphs;
    }
}
