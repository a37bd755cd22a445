/*
 * Abstract font face that keeps a name, scale, ascent and descent, plus the characters it still
 * has to prepare. Characters arrive in two ways: a char set stored by layout, or strings merged
 * into a pending text by appendText and accept (the StringSink hook that render hands to a
 * sequence). reload consumes pending text first through canRenderText; only when none is pending
 * does it pass the stored char set to canLayout. measureChar routes every single-character
 * measurement through the subclass's measureText.
 */
package com.b.e.n.text;

import com.app.entity.Entity;
import com.b.e.locale.CharSet;
import com.b.e.text.StringSink;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.Sequence;

public abstract class FontFace  extends Entity implements StringSink{

    /**
     * Name of this instance
     *
     * @see #getName()
     */
    private String name;

    /**
     * Font scale.
     */
    protected float scale = 1.0F;

    /**
     * Character buffer.
     */
    protected char[] buffer;

    /**
     * Size used to select the closest font.
     */
    protected float ascent;

    protected float descent;

    /**
     * Source char set.
     */
    private CharSet source;

    protected String text;
    private String pendingText;
    private int atlasSize;

    protected FontFace(FontManager manager, String name, int flags){
        super(manager, 103);
        // One-slot scratch array that the base measureChar overwrites on each call, so measuring a
        // character allocates nothing.
        this.buffer = new char[1];
        setName(name);
        setFlag(flags);
    }

    /**
     * Measure a single character from this font.
     * @param charToMesure the character to measure.
     * @return the width of the character with this font.
     *
     * @see #measureText(char[], int, int)
     */
    public float measureChar(char charToMesure){
        // The character is written into the shared buffer and measured as a run of length 1
        // starting at offset 0.
        char[] buffer = this.buffer;
        buffer[0] = charToMesure;
        return measureText(buffer, 0, 1);
    }

    public abstract float measureText(char[] chars, int offset, int length);

    public abstract TextBase createGlyph(int sizeLevel, float fontSize);

    /**
     * Returns the part of total that first and last hold of the three weights, e.g. total 100 with
     * weights 2, 6, 2 gives 100 * 4 / 10 = 40; with all weights 0 the float division yields NaN.
     */
    protected static float weightedShare(float total, float first, float middle, float last) {
        return total * (first + last) / (first + middle + last);
    }

    protected void setAscent(float ascent){
        this.ascent = ascent;
    }

    /**
     * This face is passed to the sequence as its StringSink.
     */
    public void render(Sequence sequence){
        sequence.forEach(this);
    }

    public void copyFrom(FontFace other){
        // Only a BitmapFont that already has a char set is copied: that set becomes this face's
        // layout source, which also drops any pending text; any other face is ignored.
        if(other instanceof BitmapFont){
            CharSet charSet = ((BitmapFont)other).getImageData();
            if(charSet != null){
                layout(charSet);
            }
        }
    }

    protected void setName(String fontName) {
        this.name = fontName;
    }

    /**
     * Default hooks accept everything; reload calls them but ignores the result.
     */
    protected boolean canLayout(CharSet o) {
        return true;
    }

    protected boolean canRenderText(char[] text) {
        return true;
    }

    /**
     * @see #getDescent()
     * @param descent
     */
    protected void setDescent(float descent){
        this.descent = descent;
    }

    public void layout(CharSet text){
        // Clearing the pending text makes the next reload lay out this char set instead of
        // previously appended characters.
        pendingText = null;
        this.source = text;
    }

    public void setText(String text) {
        this.text = text;
        if (text != null) {
            // Flag 1024 mirrors whether a text is stored: set for non-null, cleared for null.
            setFlag(1024);
        }else{
            clearFlag(1024);
        }

    }

    /**
     *
     * @param buffer containing new text
     * @param offset
     * @param length
     */
    public void appendText(char[] buffer, int offset, int length){
        String text = new String(buffer, offset, length);
        // The range is copied into a String and merged into pendingText, which starts out null.
        pendingText = StringUtils.appendMissingChars(pendingText, text);
    }

    @Override
    public void accept(String text){
        pendingText = StringUtils.appendMissingChars(pendingText, text);
    }

    /**
     * Sets the largest side of this face's glyph image; 0 keeps the manager's limit.
     */
    public void setAtlasSize(int size) {
        this.atlasSize = size;
    }

    protected final int getMaxImageSize() {
        // Any size of 0 or below falls back to the manager's maximum image size.
        return atlasSize > 0 ? atlasSize : getManager().getMaxImageSize();
    }

    public final FontManager getManager() {
        // The manager passed to the constructor went to the Entity superclass and is read back
        // through getShape.
        return (FontManager) getShape();
    }

    public final String getName(){
        return name;
    }

    public final float getDescent(){
        return descent;
    }

    public final float getAscent() {
        return ascent;
    }

    public final float getScale() {
        return scale;
    }

    /**
     * Attempt to retrieve the stored text.
     * @return
     */
    public final String getText(){
        return text;
    }

    public void resetMode(){
        // Makes the ASCII printable set the layout source, discarding pending text.
        layout(StringUtils.ASCII_PRINTABLE);
    }

    public void reload(){
        // Pending text takes priority and is consumed once; the char set stays stored, so later
        // reloads without new text lay it out again.
        String pending = pendingText;
        if(pending != null){
            canRenderText(pending.toCharArray());
            pendingText = null;
        }else{
            CharSet o = source;
            if(o != null){
                canLayout(o);
            }
        }
    }
}
