/*
 * Exit confirmation built on the two-button option scene. Its message is a direction item of the
 * game context, and confirming asks the scene store for a refresh.
 */
package com.app.scene;

import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.Style;

public class AppExitScene extends OptionScene
{
	public AppExitScene(SplashScene screen,
		int type, int option, Style meta)
	{
		super(screen, type, option, meta);
		normalizeKey("SceneAppExit");
	}

	@Override
	protected Sequence getMessage()
	{
		return getGameContext().createDirectionItem(2019651696);
	}

	@Override
	protected void onConfirm()
	{
		getSceneStore().requestRefresh();
	}
}
