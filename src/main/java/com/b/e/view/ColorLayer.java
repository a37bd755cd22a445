/*
 * Scene node holding two ARGB colors: colorA, whose changes between fully opaque and not trigger
 * onMixChanged, and colorB, which animation values at indices 17 and 18 write. getMixedColor
 * combines the two through ColorMath.compositeColors. Setting keyframes on channel 0 configures
 * its curve range and resets the controller. queryDepth tells the listener's entity about this
 * node when channel 0 holds exactly two keyframes.
 */
package com.b.e.view;

import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.ui.sprite.anim.AnimMapperState;
import com.ui.sprite.anim.Channel;
import com.ui.sprite.anim.FrameSet;
import com.ui.sprite.anim.Keyframes;
import com.ui.sprite.anim.LinearCurve;
import com.core.util.CloneUtil;

public class ColorLayer extends SceneNode implements ColorSource{
	//
	private AnimMapperState listener;
	//
	private int colorA;
	private int colorB;
	private int flags5 = 0;
    //
    public ColorLayer(Scene context,int type,int modes,int src) 
    { 
       super(context,type,modes);   
       // Opaque white is the neutral value for compositeColors, so a fresh layer mixes to the
       // other color unchanged.
       this.colorA = 0xFFFFFFFF;
       this.colorB = 0xFFFFFFFF;
       this.setBillboardMode(1);
       this.setBits(0x04,src);
    }
    public ColorLayer(ColorLayer clone)
    {
    	super(clone);
    	this.colorA    = clone.colorA;
    	this.colorB    = clone.colorB;
    	this.flags5    = clone.flags5;
    	this.listener  = (AnimMapperState)CloneUtil.cloneOf( clone.listener );
    }
    //
    @Override
    protected int defaultSize() { return 6; }
    //
    public void addStateListener(AnimMapperState animMapperState) 
    {  listener = animMapperState; }
    //
    public void onChildrenChanged(Keyframes children, int clampLimit) 
    {
    	Channel slot = controller.getFrame(0);
    	slot.setKeyframes( children );
    	// With null keyframes the channel is still cleared, but the curve and controller are left
    	// as they were.
    	if(children != null)
    	{
    	 FrameSet ctrl  = controller;
    	 LinearCurve     ip      = slot.getCurve(); 
    	 // With exactly two keyframes the upper bound is clampLimit plus the keyframes' clamp
    	 // limit, e.g. 10 and 5 give 15; otherwise it is Integer.MAX_VALUE.
    	 ip.setRange(clampLimit, children.getCount()==2 ? clampLimit+children.getClampLimit(): Integer.MAX_VALUE);
    	 ip.setOrigin(0,clampLimit);
    	 ctrl.reset();
         computeDistance( clampLimit);
      	}	
    }
    @Override
    public boolean applyValues(int index, float[] buffer) 
    {
    	// The base class gets first pick; only indices it rejects are handled here.
    	boolean result = super.applyValues( index, buffer);
    	if(!result)
		{
    	 switch(index)
    	 {
    	 case 17:
    		 result = true;
    		 // Reads four floats from buffer[0..3] as alpha, red, green, blue in the range 0 to 1.
    		 setColor(1,ColorMath.readFloatPixel(1,buffer,0));
    		 break;
    	 case 18:// keeps the current alpha
    		 result = true;
    		 // RGB mode gives zero alpha, so colorB's current alpha is ORed back in, e.g. colorB
    		 // 0x80112233 with floats 1,0,0 gives 0x80FF0000.
    		 setColor(1,ColorMath.readFloatPixel(0,buffer,0) | colorB & 0xFF000000);
      		 break;
    	 }
		}
    	return result;
	}
    /**
     * If either color is 0xFFFFFFFF the other is returned as is; otherwise channels multiply, e.g.
     * 0xFF808080 with itself gives 0xFF404040.
     */
    final public int getMixedColor(){ return ColorMath.compositeColors(colorA, colorB);}
    @Override
    public int getColor(int colorIndex) {
    	// Index 1 selects colorB; every other index returns colorA.
    	return colorIndex == 1 ? colorB : colorA;
    }
    public final void setColor(int colorIndex, int pixel){
		if (colorIndex == 1)
		{
			colorB = pixel;
		}
		else
		{
			// Mark 1 means the old alpha was 255 and the new one is not, 0 the reverse; equal
			// alphas or neither at 255 give 2, which skips the callback.
			int colorMark = ColorMath.compareAlphaOf(colorA, pixel);
            // colorA is assigned before the callback, so onMixChanged already sees the new color.
            this.colorA = pixel;
			if(colorMark!=2)// change
			{
			 onMixChanged(colorMark);
			}
		}
	}
	@Override
	public boolean canAdopt(SceneNode sibling) {
		boolean result = false;
		if (!hasAnyBit(3, 8)) return result;
		if (!sibling.hasAnyBit(3, 8)) return result;
		if (!(sibling instanceof ColorSource)) return result;
		int c    = this.colorA;
		int your = ((ColorSource)sibling).getColor(0);
		// Adoption needs both nodes to pass the same bit test and an exactly equal colorA, alpha
		// included.
		result = c == your;
		//
		return result;
	}
	@Override
	public void setAlpha(int alpha) 
	{
		// Read before super.setAlpha changes it; the marks follow the same rules as in setColor.
		int previousAlpha = getAlpha();
		super.setAlpha(alpha);
		int colorMark = ColorMath.compareAlpha(previousAlpha,alpha);
		if(colorMark!=2)// change
		{
		 onMixChanged(colorMark);
		}
	}
	/**
	 * Informs system that transparency mixing mode is changing.
	 * @param current
	 */
	protected void onMixChanged(int current)
	{}
	
	 public boolean findLayer() {
	 	return false;
	 }
	 
	 @Override
	 protected int queryDepth(int context) 
	 {
	 	int result =  super.queryDepth(context);
	 	// The nested ifs notify only when a listener is set, cachedDepth still holds
	 	// Integer.MAX_VALUE, and channel 0 has exactly two keyframes.
	 	if(listener!=null) 
	 	if(cachedDepth == Integer.MAX_VALUE) 
	 	if(controller.getFrame(0).getKeyframes()!=null && controller.getFrame(0).getKeyframes().getCount()==2)
	 	{
	 	  listener.getEntity().onChildAdded(this);	
	 	}
	 	return result;
	 }
	 
}
