/*
 * Game-completed overlay: it sets a title and a single wrapped message row (style node 2, width
 * 36) in a root under the overlay menu. Leaving the scene clears the current level of the scene
 * store.
 */
package com.app.scene;

import com.b.e.c.game.BaseGameScreen;
import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.TextBase;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.Animator;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;

public class GameCompletedScene extends SceneOverlayController
{
	public GameCompletedScene(SplashScene screen,
		int type, int option, Style meta)
	{
		super(screen, type, option, meta);
		normalizeKey("SceneGameCompleted");
	}

	@Override
	public void onLeave()
	{
		super.onLeave();
		((BaseGameScreen) getSceneStore()).clearCurrentLevel();
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		SceneBase game = getGameContext();
		Animator menu = obtainOverlayMenu();

		FloatAction root = (FloatAction) game.createTyped(505, 0);

		TextBase style = game.getNode(2);

		setTitle(game.createDirectionItem(1734571113));
		TextEntity entity;

		entity = game.getTextNode();
		entity.setTextFontAndWidth(game.createDirectionItem(1734571109), style, 36);
		root.addChild(entity);

		createLayerFor(menu);
		menu.setBase(root);
		return menu;
	}
}
