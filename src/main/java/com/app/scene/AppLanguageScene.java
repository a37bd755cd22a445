/*
 * Lists the locales that the command pipeline reports as entries with id 86 in a padded list.
 * Selecting one stores its locale tag under LOCALE in the settings store, and the super class
 * keeps first claim on every selection.
 */
package com.app.scene;

import com.b.e.n.text.TextBase;
import com.app.core.pairs.PairSet;
import com.b.e.locale.LocaleUtils;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.AnimatedEffect;
import com.b.e.scene2.Animator;
import com.b.e.scene2.KeyFrame;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;

public class AppLanguageScene extends SceneOverlayController
{
	private static final PairSet CATEGORY_IDS = new PairSet(new int[] {508, 86});

	/**
	 * The constructor replaces this with listDirectionDefault from the screen cache. It drives
	 * both the key frame direction and the gap metric.
	 */
	private int listDirection = 1;
	/**
	 * Nothing shown assigns this field, so it stays -1 and the entries use the root's pivot style.
	 * A non-negative value would select that style node instead.
	 */
	private int selectedIndex = -1;

	public AppLanguageScene(SplashScene screen,
		int type, int option, Style meta)
	{
		super(screen, type, option, meta);
		normalizeKey("SceneAppLanguage");

		configureMediumBox();
		listDirection = screen.getCache().getIntValue("listDirectionDefault");
		mergeSlotData(0, CATEGORY_IDS);
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		SceneBase sceneContext = getGameContext();
		Animator menu = findMenu(true);

		AnimatedEffect root = sceneContext.addPaddedItem(0,
			new KeyFrame(0, listDirection, sceneContext.scaledMetric("listElementGapIdeal", listDirection)));
		menu.setBase(root);

		String[] list = getGameState().getCommandPipeline().getLocales();
		int st = selectedIndex;
		TextBase style = st != -1 ? sceneContext.getNode(st) : root.getPivot();
		applySequence(menu, sceneContext.createDirectionItem(1818324583));

		for(int i = 0; i < list.length; ++i)
		{
			// Each locale's hash serves as both the label lookup key and the node flags. acceptsElement
			// turns the node id back into a locale tag.
			int flags = LocaleUtils.localeHash(list[i]);
			SceneNode node = addEntity(86, sceneContext.createDirectionItem(flags), style);
			node.setFlags(flags);

			// Each node is both registered through addChild2 and placed in the visible list.
			addChild2(node);
			root.addChild(node);
		}

		createLayerFor(menu);
		return menu;
	}

	@Override
	protected boolean acceptsElement(SceneNode screen)
	{
		boolean option = super.acceptsElement(screen);

		if(option == false)
		{
			getSceneStore().getState().getStore().putObject("LOCALE", (Object) LocaleUtils.localeFromTag(screen.getKey2()));
			option = true;
		}

		return option;
	}
}
