/*
 * Common base for text that measures, wraps and draws character runs, with the font, measurement
 * and drawing supplied by subclasses. wrapText calls breakLines to produce start and end index
 * pairs; measureLines and measureCharWidths turn the pairs into widths and bounds, and drawLines
 * draws each pair one line height apart. Font size comes from sizeMode and fixedSize, and activate
 * marks the text laid out and asks the font family for a matching face. Static scratch buffers are
 * shared by every instance.
 */
package com.b.e.n.text;

import com.util.array.PrimitiveArrays;
import com.app.bits.FlagSet;
import com.b.e.view.ColorSource;
import com.b.e.view.Graphics;
import com.b.e.view.RectUtils;
import com.b.e.q.geom.BoundingBox;
import com.game.engine.math.vector.Vector3;
import com.core.util.ActivatableRef;
import com.core.util.Copyable;
import com.core.util.Disposable;

public abstract class TextBase extends FlagSet implements ColorSource,Copyable,Disposable,ActivatableRef{
  /**
   * Characters after which breakLines may end a line; a newline that fits always ends the line,
   * taking precedence over a wider segment ending at a space, tab or hyphen.
   */
  private final static char[] breakChars = new char[]{'\n', ' ', '\t', '-'};
  //stores start and end index of each line of text
  private static int[] lineBuffer = new int[16];
  /**
   * Scratch array for measureChar and drawChar, which write one character at index 0; shared by
   * all instances.
   */
  protected static char[] charBuffer= new char[256];

  /**
   * Reused by every measureCharWidths call to hold the unscaled bounds before transformBounds
   * writes them into dst.
   */
  private final static BoundingBox bounds = new BoundingBox();

  private float fixedSize;
  /**
   * Defaults to -1, which matches no named mode, so getFontSize then falls back to the font's
   * ascent; values are stored as short.
   */
  private short sizeMode = -1;
  /*
   * negative size modes scale the fixed size; non-negative modes
   * are size levels of the font family
   * */
  private static final int SIZE_VERTICAL_FIT = -4,
      SIZE_HORIZONTAL_FIT = -3,

      //use the fixed size as it is
      SIZE_FIXED = -2;

  /**
   * Line height multiplier; applyFont sets it from the new font's scale through setScale.
   */
  private float lineSpacing = 1;

  /**
   * When set, resolveFont looks up the family's font name instead of the current face's name.
   */
  private boolean dirty;
  /**
   * Per-index values read by getColor and written by setGlyphWidth; null makes getGlyphCount
   * return 0.
   */
  private int[] glyphWidths;
  public TextBase(int sizeMode, float fixedSize) {
    super();
    this.setSizeMode(sizeMode);
    this.setFixedSize(fixedSize);
  }

  //<editor-fold defaultstate="collapsed" desc="constructors for cloning">
  protected TextBase(TextBase src) {
    super();
    // The copy starts not laid out, so its activate must run again; flags from FlagSet are not
    // copied here.
    this.laidOut = false;
    this.dirty = src.dirty;
    this.sizeMode = src.sizeMode;
    this.fixedSize = src.fixedSize;
    this.lineSpacing = src.lineSpacing;
    this.glyphWidths = (int[]) PrimitiveArrays.shallowCloneArray(src.glyphWidths);
  }

  /**
   * Looks up a face in the current font's FontManager by name, flags masked to 0x3f0, current font
   * size and the manager's language. A different face takes over the old face's state via
   * copyFrom, is reloaded and then applied, which may reset lineSpacing; the same face changes
   * nothing.
   */
  private final void resolveFont() {
    FontFace dstFont = this.getFont();
    FontManager manager = (FontManager) dstFont.getShape();

    String lang = manager.getLanguage();
    String iconLetter = (this.isDirty()) ?
        manager.getFontName() :
        dstFont.getName();
    float fontSize = this.getFontSize();

    FontFace srcFont = manager.findFont(iconLetter,
        dstFont.getFlags() & 0x3f0, fontSize, lang);
    if (dstFont != srcFont) {
      srcFont.copyFrom(dstFont);
      srcFont.reload();

      this.applyFont(srcFont);
    }
  }

  


  public void dispose() {
    
  }

  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc="basic measurement">
  public float measureChar(char ch) {
    final char[] CHARS = charBuffer;
    CHARS[0] = ch;
    return measureText(CHARS, 0, 1);
  }
  public abstract float measureText(char[] chars, int srcPos, int length);

  /**
   *
   * @param chars char[]
   * @param srcPos int[]
   * @param dstWidths float[]
   * @return max line width
   */
  public float measureLines(char[] chars, int[] srcPos, float[] dstWidths) {
    float maxWidth = 0;
    int spPos = 0;
    /*srcPos[2*i], srcPos[2*i+1] gives the start
     * and ending index of the i'th substring*/
    for (int textPos = 0; textPos < dstWidths.length; textPos++, spPos+=2) {
      int subStrStart = srcPos[spPos + 0];
      int subStrEnd = srcPos[spPos + 1];

      float textWidth = (subStrStart == subStrEnd) ? 0 :
                      measureText(chars, subStrStart, subStrEnd - subStrStart);
      if (dstWidths != null) {
        dstWidths[textPos] = textWidth;
      }
      if (textWidth > maxWidth) {
        maxWidth = textWidth;
      }
    }
    return maxWidth;
  }
  //</editor-fold>
  
  void setFixedSize(float height) {
    this.fixedSize = height;
  }

  void setSizeMode(int mode) {
    this.sizeMode = (short) mode;
  }

  //<editor-fold defaultstate="collapsed" desc="glyph methods">
  public void setGlyphWidth(int letterIndex,int width) {
	  glyphWidths[letterIndex]=width;
	  
  }

  //</editor-fold>
  
  
  //<editor-fold defaultstate="collapsed" desc="drawing methods">
  public void drawChar(Graphics g, char ch, float x, float y, int anchor) {
    final char[] CHARS = charBuffer;
    CHARS[0] = ch;
      drawChars(g, CHARS, 0, 1, x, y, anchor);
  }

  public abstract void drawChars(Graphics g,
                          char[] chars, int srcPos, int length, float x, float y, int anchor);

  public void drawLines(Graphics g,
                        char[] chars, int[] srcPos, float[] srcWidths,
                        BoundingBox rect,
                        int flags, float x, float y,
                        float centerScale,
                        float padding) {
    if (srcPos != null) {
      final float LINE_HEIGHT = this.getScaledHeight();
      final float RECT_WIDTH = rect.width();
      int posIndex = 0;
      for (int lineIndex = 0; lineIndex < srcPos.length; lineIndex += 2) {
        float lineWidth = srcWidths[posIndex];
        float lineX = (RECT_WIDTH - lineWidth) * centerScale;
        int subStrStart = srcPos[lineIndex + 0];
        int subStrEnd = srcPos[lineIndex + 1];
        // An empty line draws nothing but still moves y down one scaled line height.
        if(subStrStart!=subStrEnd){
        	drawChars(g, chars, subStrStart, subStrEnd - subStrStart, x + lineX, y,
                9);
        }
        y += LINE_HEIGHT;
        posIndex++;
      }
    }
  }

  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="font-setting methods">

  public final boolean applyFont(FontFace font) {
    boolean fontChanged = this.setFontInternal(font);
    if (fontChanged) {
      //set scale
    	this.setScale(font.getScale());
    }
    return fontChanged;
  }

  public float[] measureCharWidths(char[] chars, int[] positions, float[] dstWidths,
                                Vector3 scale, float minHeight, BoundingBox dst) {
	  // Lines come in start and end pairs; dstWidths is reused only when its length equals the
	  // line count.
	  int stringCount=positions.length/2;
    if (dstWidths == null || dstWidths.length != stringCount) {
      dstWidths = new float[stringCount];
    }


    float lineMax=measureLines( chars,positions,dstWidths);
    float lineHeight=getTextHeight(stringCount);
    // Height adds minHeight between lines on top of getTextHeight: 3 lines, base height 10,
    // spacing 1.2 and minHeight 2 give 2*10*1.2+10+2*2 = 38.
    float duration=(stringCount-1)*minHeight;
    BoundingBox b = this.bounds;
    b.setRect(0, 0,
              lineMax,
              lineHeight+duration);

    RectUtils.transformBounds(b, scale, 0,dst);
    return dstWidths;
  }
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc="advanced measurement">

  /** breaks a suite of letters into lines
   */
  protected int[] breakLines(char[] st,
                          int chars,
                          int[] dst, //stores indices for each line
                          float maxWidth,
                          char[] breakChars,boolean singleLine) {

    // Builds one line per outer pass, starting at lineStart; the inner loop adds one segment at a
    // time, each ending after a break character, until nothing more fits, the text ends or a
    // newline closes the line. Pairs collect in the static lineBuffer and are copied out at the
    // end.
    int lineStart = 0;
    int linePos = 0;
    while(true){
      int nextStart = lineStart;
      int lineEnd = nextStart;
      int lineWidth=0;
    
       while (true) {
    	  float shortestString=Integer.MAX_VALUE;
    	  float longestString=0;
    	  int shortestIndex = -1;
          int end = -1;
    	  int longestStringEnd = 0;
    	  int longestStringStart = 0;
          int shortestStringEnd = 0;
          int shortestStringStart = 0;

    	  for(int j=0;j<breakChars.length;j++){
    		 char breakChar=breakChars[j];
    	  int stringLen=PrimitiveArrays.indexOfCharRange(st,breakChar,nextStart,chars-nextStart);

    	  if(stringLen !=-1){
    		  if(stringLen<chars){
    			  stringLen++;
    			  
    			  //dots directly after a break character stay on the line
    			  while(stringLen<chars){
    				  if(st[stringLen]!='.'){
    					  break;
    				  }
    				  stringLen++;
    			  }
    			  
    		  }

          float stringWidth = this.measureText(st,nextStart,stringLen-nextStart);
          int pos;
          // A segment that overflows only because of its trailing space is measured without it:
          // with maxWidth 50, word plus space 52 and word 46, the word fits, the line ends before
          // the space and the next segment starts after it.
          if(stringWidth+lineWidth>maxWidth && breakChar==' '){
        	  pos=stringLen-1;
        	  stringWidth=measureText(st,nextStart,pos-nextStart);
          }else{
        	  pos=stringLen;
          }
           
          if (stringWidth < shortestString ) {
              shortestString = stringWidth;
              shortestStringEnd = pos;
              shortestIndex = j;
              shortestStringStart = stringLen;
          }
          if( stringWidth+ lineWidth <= maxWidth
              && (breakChar == '\n' || end == -1
                  || breakChars[end]!='\n' && stringWidth > longestString)){
	           longestString =stringWidth;
	           longestStringEnd = pos;
	           end=j;
	           longestStringStart = stringLen;
          }
       }
      }
          // If no segment fits, the rest is taken when it fits; otherwise, on an empty line, the
          // word is cut char by char in singleLine mode, or the narrowest overflowing segment is
          // taken, or else the whole rest. A non-empty line keeps the end from its last segment.
          if(end==-1){
              if(!(lineWidth+measureText(st,nextStart,chars-nextStart)<=maxWidth)){
            	  if(lineWidth==0){
            		  if(singleLine){
            			  //break the word character by character
            			  int charEnd;
            			  for(charEnd=nextStart+1;charEnd<=chars
            			      && measureText(st,nextStart,charEnd-nextStart)<=maxWidth;charEnd++){
            			  }
            			  
            			  // At least one character is taken, so a glyph wider than maxWidth still
            			  // lets the text advance.
            			  nextStart=Math.max(charEnd-1,nextStart+1);
            			  lineEnd=nextStart;
            			  
            		  }else if(shortestIndex!=-1){
            			  lineEnd=shortestStringEnd;
            			  nextStart=shortestStringStart;
            		  }else{
            			  nextStart=chars;
            			  lineEnd=nextStart;
            		  }
                  }
              }else{
            	  nextStart=chars;
            	  lineEnd=nextStart;
              }
          }else{
              lineWidth += (int) longestString;
        	  lineEnd=longestStringEnd;
        	  nextStart=longestStringStart;
          }

      // The line closes when no segment fit, the text is used up, or its last character is a
      // newline.
      if (end==-1 || lineEnd >= chars || st[lineEnd - 1] == '\n') {
        //strip trailing spaces and newlines from the line
        for (; lineEnd > lineStart; lineEnd--) {
          char last = st[lineEnd - 1];
          if (last != ' ' && last != '\n') {
            break;
          }
        }

        if (lineBuffer.length <= linePos) {
          int[] newSt = new int[lineBuffer.length * 2];
          System.arraycopy(lineBuffer, 0, newSt, 0, linePos);

          lineBuffer = newSt;
        }
     
        lineBuffer[linePos++] = lineStart;
        lineBuffer[linePos++] = lineEnd;

        if (nextStart >= chars) {
          int[] result = dst;
          if ( dst == null || dst.length != linePos) {
            result = new int[linePos];
          }
          System.arraycopy(lineBuffer, 0, result, 0, linePos);

          return result;
        }
        lineStart = nextStart;
        break;
      }
    }
    }
  }

  /**
   *
   * @param chars  character array
   * @param stringLen int    number of characters in array
   * @param dst  reused for the result if it has the right length
   * @param rect bounds whose width limits the lines, or null
   * @param singleLine breaks a word that fits no line character by character
   * @return start and end index of each line
   */
  public final int[] wrapText(char[] chars, int stringLen, int[] dst,
                                      BoundingBox rect,boolean singleLine) {
    int[] result = null;
    // A null rect or zero width means no width limit: text without newlines becomes the single
    // pair {0, stringLen}, and text with newlines is broken with an effectively unlimited width,
    // so lines split only at newlines.
    float maxWidth = (rect == null)?0:rect.width();
    if(maxWidth==0){
    	if(PrimitiveArrays.indexOfCharRange(chars,'\n',0,stringLen) ==-1){
    		if(dst == null || dst.length !=2){
    			dst=new int[2];
    		}
    		
    		dst[0]=0;
    		dst[1]=stringLen;
    		return dst;
    	}else{
    		maxWidth=Integer.MAX_VALUE;
    	}
    
    }
      result = breakLines(chars,stringLen, dst, (int)maxWidth,breakChars,singleLine);
      
    
    return result;
  }

  //</editor-fold>
 

  public final int getColor(int param) {
	   // Returns the glyphWidths entry at param; the drawing subclasses pass entry 0 to setAlpha
	   // after checking getGlyphCount.
	   int result = 0; 
	   result = glyphWidths[param];
    
    return result;
  }

  public TextBase setScale(float scale) {
	  
	  this.lineSpacing=scale;
	  
	  return this;
  }

  
  public abstract  FontFace getFont();
  

  protected abstract boolean setFontInternal(FontFace font);

  public final float getTextHeight(int lineCount) {
	  float h=getBaseHeight();
    // Lines after the first each add base height times lineSpacing: 3 lines, height 10 and spacing
    // 1.5 give 2*10*1.5+10 = 40.
    return (lineCount - 1) * h * this.lineSpacing + h;
  }
  

  void invalidate() {
    this.dirty = true;
  }

  protected boolean isDirty() {
    return dirty;
  }

  public final int getSizeMode() {
    return sizeMode;
  }

  
  protected final FontManager getFontFamily() {
    return (FontManager) this.getFont().getShape();
  }

  public final float getFontSize() {
    final short SIZE_MODE = this.sizeMode;
    float size;
    // Size 0 or above is a size level of the font family; -4 and -3 scale fixedSize by the
    // family's scaleY or scaleX, e.g. 20 * 1.5 = 30; -2 uses fixedSize; any other value, such as
    // the default -1, uses the font's ascent.
    if (SIZE_MODE >= 0) {
      size = getFontFamily().getSizeLevel(this.sizeMode);
    }
    else if (SIZE_MODE == TextBase.SIZE_VERTICAL_FIT) {
      size = this.fixedSize * getFontFamily().scaleY;
    }
    else if (SIZE_MODE == TextBase.SIZE_HORIZONTAL_FIT) {
      size = this.fixedSize * getFontFamily().scaleX;
    }
    else if (SIZE_MODE == TextBase.SIZE_FIXED) {
      size = this.fixedSize;
    }
    else {
      size = this.getFont().getAscent();
    }
   
    return size;
  }
  
  public abstract float getBaseHeight();

  public final float getScaledHeight() {
    return getBaseHeight() * this.lineSpacing;
  }

  /** Height of one line with its spacing, the same as getScaledHeight. */
  public final float getLineHeight() {
    return getScaledHeight();
  }
  

  private boolean laidOut=false;
  public final boolean isLaidOut(){
	  return laidOut;
  }

  /**
   * True once activate has run, the same as isLaidOut.
   */
  public final boolean isActive(){
	  return laidOut;
  }

  public final int getTextSizeLevel(){
	  return sizeMode;
  }

  public final void setTextSizeLevel(int level){
	  setSizeMode(level);
  }

  /**
   * Replaces all text flags with the given ones.
   */
  public final void setFlags(int flags){
	  findLoader(~0);
	  getEntryData(flags);
  }

  public final boolean hasTextFlag(int flag){
	  return hasAnyFlag(flag);
  }
  
  public final void ensureLayout(){
	  // Subclasses decide whether activate reaches this class's activate, so laidOut may stay
	  // false and activate then runs again on each call.
	  if(!isLaidOut()){
		  activate();
	  }
  }
  public int getLineCount() {
    return 1;
  }
  
  public final int getGlyphCount(){
	  return (glyphWidths==null)?0:glyphWidths.length;
  }
  
  public final boolean hasCustomGlyphs(){
	  if(glyphWidths==null){
		  return false;
	  }
	  for(int i=0;i<glyphWidths.length;i++){
		  if(glyphWidths[i] !=-1  && glyphWidths[i] != 0xffffff){
			  return true;
		  }
	  }
	  return false;
  }
  
  

  
  public void activate() {
	  laidOut=true;
	  this.resolveFont();
  } 
	   
}
