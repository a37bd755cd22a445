package com.app.engine.graphics.loader;

import com.b.e.q.scene2.Updatable;

/**
 * A renderer whose images come from packed asset files: the scene factory hands it the
 * platform's asset source once the skin is built (SplashScene's constructor), and it reads
 * its packs from there.
 */
public interface PackedResourceLoader
{
	void attach(Updatable assets);
}
