/*
 * Scales AlignedText by one factor across measurement, baseline height and drawing, stretching
 * each glyph to its scaled width and to the ceiled ascent times the factor. activate derives the
 * factor from font size over ascent unless flag 1 is set, in which case the font is resolved
 * instead and the factor stays as it was.
 */
package com.b.e.n.text;

import com.b.e.view.Graphics;
import com.zaldarel.draw.Bitmap2;

public class ScaledText  extends AlignedText{
protected float scale=1.0f;

public ScaledText(int sizeMode, float fixedSize) {
	super(sizeMode, fixedSize);
	}

protected ScaledText(ScaledText src) {
    super(src);
    this.scale=src.scale;
  }

public float measureChar(char b){
	return super.measureChar(b) * scale;
}
public float measureText(char[] chars, int srcPos, int length){
	return super.measureText(chars,srcPos,length)*scale;
}


public void drawChars(Graphics g,char[] chars,int i,int chars_num,float x,float y, 
	  int anchor){
	BitmapFont font = (BitmapFont)this.font;
    if((anchor & 2) != 0){
 
     // Uses the font's unscaled width times scale, since this.measureText would apply the factor a
     // second time.
     float width = font.measureText(chars, i, chars_num)*scale;
     x-= width;
   }else  if((anchor & 4) != 0){
 
       float width = font.measureText(chars, i, chars_num)*scale;
    x-= ((width/2));
   }

  
   if((anchor & 0x50) != 0 ){
	   y-= font.ascent*scale;
  }else if((anchor & 0x20) != 0){
	   y-=(font.ascent*scale)/2;
}

   Bitmap2 image=font.getFontName();
    
    boolean fixedWidthFont=(font.hasFlag(16));
   int maxCharPos=chars_num+i-1;
   float defWidth =font.measureChar(' ');
   float defAdvance =(fixedWidthFont)?defWidth:0;
   // Glyph height is fixed for the run: ascent 15.2 with scale 2 gives ceil 16 times 2, which is
   // 32.
   float ascentCeil=(float)Math.ceil(font.ascent);
   float scale=this.scale;
   float drawWidth=defAdvance*scale;
   float glyphHeight=ascentCeil*scale;
  
   if(getGlyphCount()>0){
	  g.setAlpha(getColor(0));
   }
   
   // For a fixed-width font this scaled space width stays the advance for every character.
   float sw=drawWidth;
   for(;i<=maxCharPos;i++){
     char c=chars[i];
     GlyphInfo glyph = font.findGlyph(c);
     if (glyph == null) {
    	 sw = this.scale*defWidth;
         }
         else { // got a real glyph
           int srcX = glyph.srcX;
            int srcY = glyph.srcY;
           int width = glyph.width;
           int height = glyph.height;

           if(!fixedWidthFont){
           	drawWidth = width*this.scale;
               if (i < maxCharPos) {
           
                     // Glyphs before the last advance by their scaled advance, the last by its
                     // scaled width.
                     sw = glyph.advance*this.scale;
               }else{
                     sw = drawWidth;
               }
           }
           
           g.drawImageScaled(image,srcX,srcY,width,height,0,x,y,drawWidth,glyphHeight,0,0);
         }
     x+=sw;
   
    

   }
   
    
    return ;
 }
 
protected void setScaleFactor(float amt){
	scale=amt;
}
 

public float getBaseHeight() {
     return super.getBaseHeight()*scale;
   }

  public Object copy() {
   return new ScaledText(this);
}


public void activate(){
	  super.activate();
	  if(!hasAnyFlag(1)){
	  FontFace font= getFont();
	  // Font size 24 over ascent 16 gives scale 1.5.
	  setScaleFactor(getFontSize()/font.getAscent());
	  }
  }
  
}
