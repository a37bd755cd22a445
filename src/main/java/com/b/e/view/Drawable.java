package com.b.e.view;

import com.b.e.q.transform2.Transform;

/**
 * Content that can draw itself on a graphics object with a transform.
 */
public interface Drawable 
{
	/**
	 * Paint the content.
	 * <p>
	 * @param graphics
	 */
	public void draw(Graphics graphics, Transform transform, int transparency);

}
