package com.b.e.view;

/**
 * Indexed colours in packed ARGB form.
 */
public interface ColorSource 
{
	/**
	 * Retrieve a color of for this view.
	 * 
	 * @param index - index of color.
	 * @return ARGB channels interlaced.
	 */
	public int getColor(int index);
}
