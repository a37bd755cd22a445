package com.b.e.view;

/**
 * Four mappings of a ratio; Graphics reuses them for coordinate transforms.
 */
public interface Curve 
{
	/**
	 * @param ratio - input value
	 * @return mapped value
	 */
	public float easeIn(float ratio);

	/**
	 * @param ratio - input value
	 * @return mapped value
	 */
	public float easeOut(float ratio);

	/**
	 * @param ratio - input value
	 * @return mapped value
	 */
	public float easeInOut(float ratio);

	/**
	 * @param ratio - input value
	 * @return mapped value
	 */
	public float easeOutIn(float ratio);
	
}
