/*
 * Adds a stored FontFace to TextBase and forwards measurement and baseline height to it.
 * setFontInternal stores a new face directly unless the current one is a GlyphInstanceHolder; then
 * the new face is applied to the holder's wrapped text instance, which is stored back into the
 * holder only when that succeeded.
 */
package com.b.e.n.text;

public abstract class FontTextBase extends TextBase{

protected FontFace font;

public FontTextBase(int sizeMode, float fixedSize) {
	  super(sizeMode, fixedSize);
	 }

protected FontTextBase(FontTextBase src) {
    super(src);
    // The copy shares the same font object as its source.
    this.font=src.font;
  }

public float measureChar(char b){
	return this.font.measureChar(b);
}
public float measureText(char[] chars, int srcPos, int length){
	return this.font.measureText(chars,srcPos,length);
}

//<editor-fold defaultstate="collapsed" desc="font-setting methods">

public final FontFace getFont() {
    return this.font;
  }


protected boolean setFontInternal(FontFace desFont) {

    boolean fontChanged;
    
    FontFace srcFont = this.font;

    if (srcFont instanceof GlyphInstanceHolder) {
      //the current font wraps another text instance
    	
    	 GlyphInstanceHolder holder = (GlyphInstanceHolder) srcFont;
         TextBase instance = holder.getGlyphInstance();

         // A holder given as the new face is unwrapped one level to its instance's font.
         if (desFont instanceof GlyphInstanceHolder) {
           desFont = ((GlyphInstanceHolder) desFont).getGlyphInstance().
               getFont();
         }

         fontChanged = instance.applyFont(desFont);
         if (fontChanged) {
           holder.setGlyphInstance(instance);
         }
    }
    else {
          //okay we are using a new font
    	  this.font=desFont;
          fontChanged = true;
    }
    return fontChanged;
  }


 public float getBaseHeight() {
      return this.font.ascent;
    }
    //</editor-fold>
}
