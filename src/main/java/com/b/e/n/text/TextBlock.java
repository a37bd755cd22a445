/*
 * A BitmapFont whose glyph image is built from a character set on request: canLayout and
 * canRenderText clear the glyph array, lay glyphs out at the current ascent, install the image and
 * glyphs, then call the subclass's useAlternateMode. The row and column counts of that layout are
 * returned by reloadFonts and useDefaultMode. setColor stores sizeX or sizeY and sets flag 131072,
 * after which getFontName calls useAlternateMode before returning the image.
 */
package com.b.e.n.text;

import com.b.e.view.ColorSource;
import com.zaldarel.draw.Bitmap2;
import com.b.e.locale.CharArraySet;
import com.b.e.locale.CharSet;

public abstract class TextBlock extends BitmapFont implements ColorSource{
  private int colCount;
  private int rowCount;
  private int sizeX;
  private int sizeY;
 
  
  public TextBlock(FontManager fontFamily, String fontName, int flags) {
    super(fontFamily, fontName, flags);
  }

  //<editor-fold defaultstate="collapsed" desc="private methods">

  private GlyphInfo[] layoutText(CharSet set) {
	  int[] rowColumn=new int[2];
	  GlyphInfo glyphs[] = layoutGlyphs(set, getAscent(),rowColumn, 0, 0, 0, 0,5,5);
	   // layoutGlyphs writes rows into index 0 and columns into index 1 of rowColumn.
	   rowCount=rowColumn[0];
	   colCount=rowColumn[1];
	  
    return glyphs;
  }
//</editor-fold>

  protected abstract void useAlternateMode();

  public void setColor(int dimension, int index) {
    // Dimension 1 sets sizeY and any other value sets sizeX; getColor reads them back the same
    // way.
    if (dimension == 1) {
      this.sizeY = index;
    }
    else {
      this.sizeX = index;
    }
    this.addFlags(131072);
  }

  protected void setBitmap(Bitmap2 bitmap) {
    if (this.bitmap != null) {
      this.bitmap.dispose();
    }
    super.setBitmap(bitmap);
  }

  protected boolean canLayout(CharSet set) {
    setGlyphArray(null);
    setImageAndGlyphs(set, layoutText(set));
    useAlternateMode();
    return true;
  }

  
  protected boolean canRenderText(char[] text){
	  text = preprocessText(text);

	  CharSet charSet=new CharArraySet(text);

	   setGlyphArray(null);
	   setImageAndGlyphs(charSet, layoutText(charSet));
	   useAlternateMode();
	   return true;
  }
  public final int getColor(int param) {
    return (param == 1) ? this.sizeY : this.sizeX;
  }

  /**
   * hook for subclasses to transform the text before it is laid out
   */
  protected char[] preprocessText(char[] text) {
    return text;
  }
  public Bitmap2 getFontName(){
	  if(hasFlag(131072)){
		  useAlternateMode();
	  }
	  
	  return super.getFontName();
  }
  
  protected int reloadFonts(){
	  return rowCount;
  }
  
  protected void onRelease(){
	  super.onRelease();
	  // After the parent's release, the bitmap is disposed and cleared.
	  if(bitmap !=null){
		  bitmap.dispose();
		  bitmap=null;
	  }
  }
  
  protected int useDefaultMode(){
      return colCount;
  }
}
