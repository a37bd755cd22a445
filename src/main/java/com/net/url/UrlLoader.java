package com.net.url;

/**
 * Interface defining URL loading behavior.
 */
public interface UrlLoader 
{
	/** 
	 * @param request Address as a string
	 * @return true if it can be loaded
	 */
	boolean canLoad(String request);

	/** 
	 * Loads the given url.
	 * 
	 * @param request Address as a string
	 * @return Result reported by the loader
	 */
	boolean load(String request);
}
