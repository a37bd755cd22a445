/*
 * Fixed-size layer that paints one scene node: onPaint clips to the panel size and then either
 * hands the node to a renderer or, without one, draws it directly when it is Drawable. setup binds
 * the renderer, node and frame, then refresh asks the owner to run a tween with this panel as the
 * listener. The size is fixed at construction, and onResize ignores new sizes.
 */
package com.b.e.view;

import com.app.engine.render.Renderer;
import com.b.e.scene.SceneNode;
import com.zaldarel.draw.Bitmap2;
import com.b.e.q.transform2.DefaultPaint;

public class Panel extends Layer implements Listener
{
    private Renderer group;
    private SceneNode   focus;
    private Bitmap2 frame;
    
    private final int width;
    private final int height;
    
    public Panel(TweenHost owner,int width,int height)
    { 
    	super(owner); 
    	this.width=width;
    	this.height=height;
    }
    @Override
    public void onShow()
    {
    	
    }
    @Override
    public void onHide()
    {
    	
    } 
     @Override
     public void setSlot(int slot, Object value){ }
     @Override
     public void onResize(int width, int height) { }
     @Override
     public void onPaint(Graphics g)
     {
    	 // setClipArea changes the clip only when it differs from the current base clip.
    	 g.setClipArea(0, 0, width, height);
    	 if (group != null) {
    		 group.setBounds(0, 0, width, height);
    		 group.draw(g, focus, 255, 12);
    	 } else {
    		 // With no renderer and a focus that is null or not Drawable, nothing is drawn after
    		 // the clip.
    		 if(focus instanceof Drawable) {
    			 ((Drawable)focus).draw(g,DefaultPaint.DEFAULT_TRANSFORM,0xFF);
    		 }
    	 }
    	
     }
	 public void setup(Renderer group, SceneNode panel, Bitmap2 frame) {
		this.group = group;
		this.focus = panel;
		this.frame = frame;
		// Refresh comes last, so all three fields are assigned before the owner's tween starts.
		refresh();
	 }
	 @Override
	 public Object getSlot(int slot) {
		return null;
	 }
	 @Override
	 public final void refresh()
	 {
       owner.runTween(this,null,asListener()); 
	 }
    
     
     public final int getWidth(){ return width;  }
     public final int getHeight(){ return height;}	 
	 
     public final Listener asListener()
     {
        return this;
     }
	protected final Bitmap2 getFrame() {
		return this.frame;
	}
}
