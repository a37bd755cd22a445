package com.net.url;

import com.b.e.behavior.Behavior;
import com.b.e.behavior.Component;

/**
 * Listener behavior which loads a given url when notified with a given target code.
 */
public class UrlLoadListener implements Behavior 
{
	/** The loader */
	private UrlLoader loader;
	/** The url being loaded */
	private String url;
	/** The code which triggers the load */
	private int targetCode;

	/** 
	 * Creates a new instance.
	 * @param loader A loader
	 * @param url The url to load when trigger condition met
	 * @param targetCode Code which should trigger load
	 */
	public UrlLoadListener(UrlLoader loader, String url, int targetCode)
	{
		this.loader = loader;
		// The scheme is normalized once here, so every later load uses the same string; a null url
		// would fail here rather than at load time.
		this.url = UrlUtil.ensureScheme(url);
		this.targetCode = targetCode;
	}

	/**
	 * @see com.b.e.behavior.Behavior#onTransition(com.b.e.behavior.Component, int, int)
	 */
	@Override
	public void onTransition(Component parent, int progress, int reason)
	{
		// Only the reason code is tested; progress and parent are ignored, so a matching reason
		// triggers a load on every call.
		if (reason == targetCode)
		{
			loader.load(url);
		}
	}

	/** 
	 * Always returns true.
	 * @see com.b.e.behavior.Behavior#canTransition(com.b.e.behavior.Component, int, int)
	 */
	@Override
	public boolean canTransition(Component component, int progress, int targetCode)
	{
		return true;
	}
}
