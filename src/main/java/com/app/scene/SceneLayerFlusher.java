/*
 * A control widget that, when laid out with state 2, resets binding 0 of the scene context's
 * social manager.
 */
package com.app.scene;

import com.b.e.social.SocialManager;
import com.b.e.scene2.TargetQuery;

public class SceneLayerFlusher extends ControlWidget
{
	private final SocialManager layerStack;

	public SceneLayerFlusher(SplashScene scene, int i, int j, TargetQuery targetquery)
	{
		super(scene, i, j, targetquery);
		layerStack = scene.getContext().getSocialManager();
	}

	@Override
	protected void onLayout(int i, int j)
	{
		if (j == 2)
			layerStack.getBinding(0).reset();
	}
}
