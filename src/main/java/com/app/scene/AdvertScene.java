/*
 * Shows an advert overlay with no background, using the shared overlay menu as its content. On
 * each event tick it moves on once the sound manager has no pending request, some time has elapsed
 * and the controller has no pending event. It goes to the scene's stored event if there is one,
 * and otherwise to the controller's default.
 */
package com.app.scene;

import com.b.e.engine.AppScreen;
import com.b.e.engine.ScreenEvent;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.Style;

public class AdvertScene extends SceneOverlayController
{

	public AdvertScene(SplashScene main,
		int type, int option, Style meta)
	{
		super(main, type, option, meta);
		clearBackground();
		normalizeKey("SceneAdvert");
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		return lookupOverlayMenu();
	}

	@Override
	protected void onEvent(int millis)
	{
		super.onEvent(millis);

		if(!getGameState().getSoundManager().hasPendingRequest() && getElapsed2() > 0)
		{
			AppScreen controller = getSceneController();

			if(!controller.hasPendingEvent())
			{
				ScreenEvent evt = getSceneData();

				if(evt != null)
				{
					controller.setLayer(evt);
				}
				else
				{
					controller.pushDefault();
				}
			}
		}
	}
}
