package com.b.e.view;

import com.app.entity.Entity;

/**
 * Base of controls that navigate on a target element.
 */
abstract public class ControlBase extends Entity 
{   
	/**
	 * Target being navigated; its layer is detached while this is the target.
	 */
	private Target  target2;
	
	private float   radiusX   = 180;
	private float   radiusY   = 180;
	
	static final protected Layer layerOf(Target element) 
	{ if(element==null) return null;
	  return element.getLayer();
	}
	
	public ControlBase() 
	{
		// 100 is passed to Entity's constructor as it stands.
		super(100);
	}
	
	protected void setRadius(float radx,float rady)
	{
		radiusX = radx;
		radiusY = rady;
	}
	/**
	 * Does nothing by default.
	 */
	public void setActive(boolean on)
	{
	 
	}
    /**
     * Set target, on which we are navigating.
     * When the layer of the target changes, the old layer
     * is attached and the new one detached.
     */
	public void setTarget(Target element) 
	{
		// Both layers are read before reassigning, because the old one can no longer be found
		// afterwards.
		Layer oldLayer = layerOf(target2);
		Layer newLayer = layerOf(element);
		//
		target2 = element;
		//
		if(oldLayer!=newLayer)
		{
			// attach stops the old layer's owner and detach starts the new one's. Nothing happens
			// when both targets share a layer.
			if(oldLayer!= null) { oldLayer.attach(); }
			if(newLayer!= null) { newLayer.detach(); }
		}
	}
	final public Target getTarget(){return target2; }
	// 
	public void activate()
	{ // tell the layer of the target, if any, that it is entered.
		if(target2!=null)
		{// inform target.
			Layer element = target2.getLayer();
			if(element!=null)
			{ element.onEnter(); }
		}
	}
	public void deactivate()
	{ // tell the layer of the target, if any, that it is exited.
		if(target2!=null)
		{// inform target.
			Layer element = target2.getLayer();
			if(element!=null)
			{ element.onExit(); }
		}	
	}
	/**
	 * Return radius of the control.
	 * <p>
	 * @return average of the horizontal and vertical radius.
	 */
	final public float getRadius() { return (radiusX+radiusY) * 0.5f; }

	@Override
	protected void onRelease()
	{
		// Clearing the target attaches its layer again, so a released control leaves no owner
		// running.
		setTarget(null);
	}

    // Names other parts of the engine use for existing members.
    public void setEnabled(boolean on) {
        setActive(on);
    }
}
