/*
 * Loading screen whose page is a single message text. From the second event on, it checks the
 * scene graph and moves to the default screen once the loaded count is zero.
 */
package com.app.scene;

import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.TextBase;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.TextSequence;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;

public class LoadScene extends SceneOverlayController
{
	private int loadCounter;

	public LoadScene(SplashScene name, int x, int y, Style scene) {
		super(name, x, y, scene);

		setFlagBits(3, 131072);

		if (!this.getSceneStore().hasFlag(0x8))
		{
			clearFlags(3, 98304);
		}

		resetOpener();
		clearBackground();

		setLanguage("SceneLoad");
	}

    protected SceneNode getDefaultChild()
	{
		SceneBase sceneBase = getGameContext();
		Animator menuItem		= obtainOverlayMenu();
		FloatAction effect = (FloatAction)sceneBase.createTyped(505, 0);

		TextBase image		= sceneBase.getNode(1);
		String text	= sceneBase.getStringTable().getString(1819238756);

		// The "#ERR#" result is replaced by a single space, so that marker never shows.
		if (text.equals("#ERR#")) text = " ";

		TextEntity message	= sceneBase.getTextNode();

		message.setTextFontAndWidth(new TextSequence(text), image, 36);

		effect.addChild(message);
		menuItem.setPrimary(effect);

		return menuItem;
	}

	protected void onEvent(int eventId)
	{
		super.onEvent(eventId);

		// The first event only increments the counter; from the second event on, the check runs
		// while the scene is neither stopped nor idle.
		if (loadCounter > 0)
		{
			if (!this.isStoppedOrIdle())
			{
				if (this.getGameState().getSceneGraph().getLoadedCount() == 0)
				{
					getSceneController().pushDefault();
				}
			}
		}

		loadCounter++;
	}

}
