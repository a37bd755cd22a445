/*
 * Rejects bitmap fonts: setFontInternal reports no change for a BitmapFont, so applyFont leaves
 * font and spacing alone, and passes other faces to FontTextBase.
 */
package com.b.e.n.text;

public abstract class FilteredTextBase extends FontTextBase {
  public FilteredTextBase(int sizeMode, float fixedSize) {
    super(sizeMode, fixedSize);

  }
 
protected FilteredTextBase(FilteredTextBase src) {
    super(src);

  }
protected boolean setFontInternal(FontFace desFont) {
    if(desFont instanceof BitmapFont){
    	return false;
    }else{
      return super.setFontInternal(desFont);
    }
  }

}
