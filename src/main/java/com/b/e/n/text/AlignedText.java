/*
 * Draws a run of characters from a BitmapFont's image one glyph at a time, first moving the start
 * point by the anchor flags and then advancing x per character.
 */
package com.b.e.n.text;

import com.b.e.view.Graphics;
import com.zaldarel.draw.Bitmap2;

public class AlignedText extends FontTextBase{

public AlignedText(int sizeMode, float fixedSize) {
    super(sizeMode, fixedSize);
   }

protected AlignedText(AlignedText src) {
  super(src);
 }

public void drawChars(Graphics g,char[] chars,int i,int chars_num,float x,float y, 
	  int flags){
	  
	  BitmapFont font = (BitmapFont)this.font;
      
	     // Flag 2 ends the run at x by shifting left the full measured width; flag 4 centres it,
	     // e.g. width 40 moves x back by 20.
	     if((flags & 2) != 0){
	  
	      float width = font.measureText(chars, i, chars_num);
	      x-=width;
	    }else  if((flags & 4) != 0){
	       
	       float width = font.measureText(chars, i, chars_num)/2.0f;
	      x-=width;
	    }
	  
	  
	    // Flags 0x10 or 0x40 shift up by the whole ascent, 0x20 by half of it.
	    if((flags & 0x50) != 0 ){
		        y-= font.ascent;
	     }else if((flags & 0x20) != 0){
		        y-=font.ascent/2;
	 }

    



    Bitmap2 image=font.getFontName();
      
    
     boolean fixedWidthFont=(font.hasFlag(16));
    int maxCharPos=chars_num+i-1;
     float defWidth=font.measureChar(' ');
    // With font flag 16 every character advances by the space width; otherwise the advance comes
    // from each glyph, and a missing glyph draws nothing but still advances by the space width.
    float sw=(fixedWidthFont)?defWidth:0;
    
    if(getGlyphCount()>0){
  	  g.setAlpha(getColor(0));
    }
    
    int opt=0;
    for(;i<=maxCharPos;i++){
      char c=chars[i];
      GlyphInfo glyph = font.findGlyph(c);
      if (glyph == null) {
        sw = defWidth;
          }
          else { // got a real glyph
            int srcX = glyph.srcX;
            int srcY = glyph.srcY;
            int width = glyph.width;
            int height = glyph.height;

            if(!fixedWidthFont){
            	
            	sw= width;
                if (i < maxCharPos) {
            
                      sw=glyph.advance;
                }
            }
          
            g.drawImage(image,srcX,srcY,width,height,opt,x,y,0.0f,0.0f);
          }
      x+=sw;
    
     

    }
    return ;
  }
  
  
  public Object copy() {
	    return new AlignedText(this);

	  }
  
  public void activate(){
	  // Parent activation, which marks the text laid out and resolves its font, runs only when
	  // flag 1 is set.
	  if(hasAnyFlag(1)){
	  super.activate();
	  }
  }

}
