/*
 * Lists the game modes and applies the one picked. Each entry has id 1, a label looked up by a
 * code derived from a base code and its index, and its index as flags, which acceptsElement reads
 * back as the mode number. On selection, the mode is saved under GAME_MODE and the level is
 * cleared and reloaded, but only when the mode differs from the stored one. Either way the
 * controller then switches to the event taken from the style at construction.
 */
package com.app.scene;

import com.b.e.engine.GameSettings;
import com.b.e.engine.ScreenEvent;
import com.b.e.c.game.BaseGameScreen;
import com.b.e.n.text.TextBase;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.tag.TagUtils;
import com.b.e.scene2.AnimatedEffect;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;

public class GameModeScene extends MenuScene
{
	private final ScreenEvent gameMode;

	public GameModeScene(SplashScene screen,
		int type, int option, Style meta)
	{
		super(screen, type, option, meta);
		setLanguage("SceneGameMode");
		gameMode = meta.getStyle();
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		SceneBase game = getGameContext();
		Animator menu = obtainOverlayMenu();

		AnimatedEffect root = game.createDefaultItem();
		TextBase style = game.getNode(1);

		// If this count is 0 or less, the loop adds no entries and the menu holds only its
		// sequence and child layer.
		int numGameModes = ((BaseGameScreen) getSceneStore()).getController().getCache().getIntValue("NUM_GAME_MODES");

		menu.setSequence(game.createDirectionItem(1734438255));

		setMenuLayer((ChildContainer) root);

		for(int i = 0; i < numGameModes; ++i)
		{
			// The index is turned into a per-mode label code, so mode 0, mode 1 and so on each
			// look up their own string.
			SelectableItem mode =
				addEntity(1, game.createDirectionItem(TagUtils.codeAt(1196240944, i)), style);

			mode.setFlags(i);
			resolveRenderer(mode);
		}

		attachChildLayer(menu, 7, 1650549611);
		menu.setBase(root);
		return menu;
	}

	@Override
	protected boolean acceptsElement(SceneNode screen)
	{
		boolean option = super.acceptsElement(screen);

		if(option == false)
		{
			BaseGameScreen controllerState = (BaseGameScreen) getSceneStore();
			GameSettings settings = controllerState.getState().getStore();
			int g = screen.getKey2();

			// Re-picking the stored mode skips the reload. For example, with 1 stored, choosing 1
			// only switches the layer.
			if(g != settings.getIntValue("GAME_MODE"))
			{
				settings.putInt("GAME_MODE", g);

				controllerState.clearCurrentLevel();
				controllerState.loadSavedLevel();
			}

			getSceneController().setLayer(gameMode);
			option = true;
		}

		return option;
	}
}
