package com.b.e.view;

import com.util.array.ObjectList;
import com.app.entity.Entity;
import com.zaldarel.draw.Bitmap2;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.geom.Shape;
import com.b.e.q.transform2.TransformStack;

/** Simple rectangular drawing methods.
 *  Graphics keeps a stack of attached layers,
 *  a base clip rectangle and a viewport.
 */
public abstract class Graphics extends Entity implements Curve 
{
	protected float viewX;
	protected float viewY;
	protected float viewW;
	protected float viewH;
	protected int   alpha;
	
	/**
	 * Base constructor for Graphics objects.
	 * @param alphaMode
	 */
	protected Graphics(TweenHost owner,int alphaMode){
		// A null owner gives the entity a null parent.
		super( owner == null ? null:owner.getParent(),101,alphaMode);
		this.owner = owner;
		// createLayout runs during construction, so subclass fields are not yet initialised when
		// it is called.
		this.layout = this.createLayout();
		// Field initialisers have already run, so baseClip exists here. clip shares that
		// rectangle, and setClip updates both.
		this.clip = baseClip;
	}
	
	private void assignLayer(Layer current)
	{	
		if(current==null)
		{
			// A null layer pops the top of the stack, so it must not be empty; onRelease checks
			// getLayer first.
			layerStack.setSize(layerStack.size()-1);
		}
		else
		{
		 layerStack.add(current);
		}
	}
	
	/** 
	 * Transform coordinate using the clip rectangle.
	 */
	@Override
	final public float easeIn (float x)
	{ return RectUtils.toLocalX(this.clip,x);	}
	
	/** 
	 * Transform coordinate using the clip rectangle.
	 */
	@Override
	final public float easeOut(float y)
	{ return RectUtils.toLocalY(this.clip,y); }

	/**
	 * Divide by the clip width.
	 */
	@Override
	final public float easeInOut(float z)
	{ return z / clip.width;}

	/**
	 * Divide by the clip height.
	 */
	@Override
	final public float easeOutIn(float t)
	{ return t / clip.height; }
	
	
	/**
	 * Paint a region of an image.
	 * @param x - local x in current coordinate system.
	 * @param y - local y
	 * @param w - non scaled dimension
	 * @param h - non scaled dimension
	 * @param flags 
	 * @param sx
	 * @param sy
	 * @param sw
	 * @param sh
	 */
	public abstract void drawImage(Bitmap2 image,float x,float y,float w,float h, int flags, float sx,float sy,float sw,float sh);
	
	
	/**
	 * Paint a scaled region of an image; not supported by default.
	 * @param x - local x in current coordinate system.
	 * @param y - local y
	 * @param w - non scaled dimension
	 * @param h - non scaled dimension
	 * @param flags 
	 * @param sx - source x
	 * @param sy
	 * @param sw
	 * @param sh
	 */
	public void drawImageScaled(Bitmap2 image,float x,float y,float w,float h, int flags, float sx,float sy,float sw,float sh, float xScale,float yScale)
	{
		// Subclasses that support scaling must override this.
		throw new IllegalArgumentException("Gfx.drawRegion(): Gfx subclass does not support image scaling!");
	}

	// Layering -------------------------------------------------------
	//
	/**
	 * Push a layer on the layer stack, or pop the top one when null.
	 * @param layer
	 * @param source - type of node which caused this change.
	 */
	public void setLayer(Layer layer,Object source) 
	{
		this.assignLayer(layer);
	}
	
	/**
	 * Set the viewport from a bounding box or a rectangle.
	 */
	public void drawShape(Shape shape)
	{
		if(shape instanceof BoundingBox)
		{
			BoundingBox box = (BoundingBox)shape;
			//
			setViewport(box.minX,box.minY,box.maxX-box.minX,box.maxY-box.minY);
		}
		else
		if(shape instanceof Rect2D)
		{
			clipTo((Rect2D)shape);
		}
	}
	/**
	 * Set the viewport to the rectangle.
	 */
	public final void clipTo(Rect2D shape)
	{
	   setViewport(shape.x,shape.y,shape.width,shape.height);
	}

	
	// Layering -------------------------------------------------------
	//
	public void resetLayer() 
	{
		this.assignLayer(null);
	}

	
	// DRAWING FUNCTIONS
	// -----------------------------------------------------------------
	/**
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public abstract void fillRect(float x, float y, float w, float h);

    /**
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public abstract void strokeRect(float x, float y, float w, float h);
	/**
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public abstract void drawRect(float x, float y, float w, float h);

	public void setAlpha(int alpha) { this.alpha=alpha;  }
	
	/**
	 * Set the value scaled by the given factor, unless the factor is 255.
	 */
	public final void setColorMixed(int color,int alpha)
	{
		// An alpha of 255 skips scaling, because ColorMath.scaleColor would change nothing.
		this.setAlpha(alpha != 255 ? ColorMath.scaleColor(color,alpha) : color);
	}
    /**
	 * Apply the value with flag 1.
	 */
	public void setAlphaForce(int alpha) { this.applyFlags(alpha,1);  }
	
	/**
	 * When flag bit 1 is set, store the value and stroke the viewport.
	 */
	public void applyFlags(int value,int flag)
	{
		// Only bit 1 is checked; other flag bits are ignored.
		if((flag & 1)!=0)
		{
			this.setAlpha (value);
			// Strokes the current viewport after storing the value.
			this.strokeRect( viewX, viewY, viewW, viewH);
		}
	}

	/**
	 * Store the base clip and set the viewport to it.
	 */
	protected void setClip(int x, int y, int width, int height) 
	{
		this.baseClip.setRect(x,y,width,height);
		this.setViewport(x,y,width,height);
	}


	public void setViewport(float x, float y, float width, float height)
	{
		viewX=x;
		viewY=y;
		viewW=width;
		viewH=height;
	}
	
	
	/** Set the clip only if it differs from the current base clip. */
	final public void  setClipArea(int x, int y, int width, int height) 
	{
		Rect2D clip = this.baseClip;
		// Skips the work when the rectangle is the same.
		if (!clip.equalsRect(x,y,width, height)) 
		{
			setClip(x,y,width, height);
		}
	}
	
	public final Rect2D getBaseClip() { return this.baseClip; }
	
	public final int getClipWidth() { return this.baseClip.width; }
	
	public final int getClipHeight() { return this.baseClip.height; }
	
	/**
	 * Get Alpha value
	 * @return
	 */
	public final int getAlpha() { return this.alpha; }

	@Override
	protected void onRelease()
	{
		super.onRelease();
		// Pops one layer only when the stack is not empty.
		if(this.getLayer()!=null)
		{
	       this.resetLayer();
		}
	}
	   
	// Layout handling. -------------------------------------------------------

	/**
	 * Get layer on top of the layer stack, or null when the stack is empty.
	 */
	public final Layer getLayer()
	{
		if(this.layerStack.size()==0)
		{
			return null;
		}
		// The stack holds only Layer objects pushed through setLayer.
		return (Layer)this.layerStack.peek();
	}
	
	protected TransformStack layout;
	  
	// ATTRIBUTES -------------------------------------------------------------
	/** Stack of attached layers. */
	private ObjectList           layerStack = new ObjectList(2,2);
	/** Clip set through setClipArea(). */
	private final Rect2D  baseClip  = new Rect2D();
	private  Rect2D  clipRect  = new Rect2D();
	
	final protected TweenHost owner;
	protected Rect2D        clip;
	
	protected abstract TransformStack createLayout();
		
}
