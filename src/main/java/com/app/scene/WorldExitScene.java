/*
 * Exit confirmation scene whose message is a named item built from a resource description and
 * whose confirm action restarts the start level.
 */
package com.app.scene;

import com.b.e.c.game.BaseGameScreen;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.Style;

/**
 * Simple screen showing the exit prompt when a level ends.
 */
public class WorldExitScene extends OptionScene {

	public WorldExitScene(final SplashScene context, final int extraType, final int alpha, final Style style) {
		super(context, extraType, alpha, style);

		setLanguage("SceneGameWorldExit");
	}

	@Override
	protected Sequence getMessage() {
		return getGameContext().createNamedItem(getResourceManager().getDescription(2020041059));
	}

	@Override
	protected void onConfirm() {
		BaseGameScreen s = (BaseGameScreen)getSceneStore();
		s.restartStartLevel();
	}
}
