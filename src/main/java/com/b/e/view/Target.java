package com.b.e.view;

/**
 * Supplies the layer that ControlBase attaches and detaches.
 */
public interface Target 
{
	
	/**
	 * Get layer related to this widget-user.
	 */
	public Layer getLayer();
	
}
