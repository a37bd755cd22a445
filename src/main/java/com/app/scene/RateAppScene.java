/*
 * Shows a rating prompt: a title or text line, a description line, an optional 595 node and a row
 * of three buttons, all stacked in one float action inside an overlay menu. Selecting a button
 * records the choice in the game state's "RateAppStatus" entry where it applies and restarts the
 * scene; entering the scene records the prompt time on the game screen.
 */
package com.app.scene;

import com.app.core.pairs.PairSet;
import com.b.e.engine.BaseScene;
import com.b.e.engine.GameEngine;
import com.b.e.engine.StoreKeyLookup;
import com.b.e.c.game.BaseGameScreen;
import com.b.e.n.text.TextBase;
import com.zaldarel.draw.TextEntity;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.app.engine.scene.layout.Container;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.Animator;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;

public class RateAppScene
	extends SceneOverlayController
{
	private static final PairSet filterKeys = new PairSet(new int[]
	{
		508,			64,
		508,			61,
		508,			62,
		595,			0,
	});

	private int selectedIndex = 0;
	
	public RateAppScene(SplashScene scene, int type, int styleType, Style argument)
	{
		super(scene, type, styleType, argument);
		configureMediumBox();
		mergeSlotData(0, filterKeys);
	}
	
	@Override
	protected SceneNode getDefaultChild()
	{
		SceneBase provider = getGameContext();
		Animator mainAction = obtainOverlayMenu();
		FloatAction rootAction = (FloatAction) provider.createTyped(505);
		
		final TextBase primaryStyle = getPrimaryTextStyle();
		final TextBase secondaryStyle = getSecondaryTextStyle();
		float lineWidth;
		
		final TextBase style = getPreferredSize();
		final Sequence code;
		final SceneNode item;
		
		// 0 line

		code = provider.createDirectionItem(1918989413);
		// Gap set after each bound line: half of the secondary style's base height, so a base
		// height of 24 gives 12.
		lineWidth = secondaryStyle.getBaseHeight()/2.0F;
		// rating code
		if (hasFlag(8))
		{
			setTitle(code);
		}
		else
		{
			TextEntity line = provider.getTextNode();
			line.setTextAndFont(code, primaryStyle);
			rootAction.bind(line);
			rootAction.setValue(lineWidth);
		}
		
		// 1st line
		TextEntity line = provider.getTextNode();
		line.setTextAndFont(provider.createDirectionItem(1918989428), secondaryStyle);
		rootAction.bind(line);
		rootAction.setValue(lineWidth);
		
		// 2nd line
		item = (SceneNode) provider.createWith(595, 0, null);
		// When createWith returns null, neither a line nor a gap is added.
		if (item!=null)
		{
			rootAction.bind(item);
			rootAction.setValue(lineWidth);
		}
		// 3rd line
		Container group = (Container) provider.createTyped(23);
		// A zero selectedIndex uses a fixed constant as the distance; any other value scales the
		// "listElementGapIdeal" metric by it, and the same index goes to setLayout.
		float distance = selectedIndex==0?1.7014117E38F:getGameContext().scaledMetric("listElementGapIdeal", selectedIndex);
		group.setLayout(selectedIndex, distance, 9);
		group.setFlag(3 , true);
		addButtons(group,style);
		rootAction.addChild(group);
		
		mainAction.setBase(rootAction);
		return mainAction;
	}
	
	protected void addButtons(ChildContainer group, TextBase style)
	{
		SceneBase provider = getGameContext();
		group.addChild( addEntity(64,provider.createDirectionItem(1869308281),style));
		group.addChild( addEntity(61,provider.createDirectionItem(1818326117),style));
		group.addChild( addEntity(62,provider.createDirectionItem(1852143201),style));
	}
	
	@Override
	protected boolean acceptsElement(SceneNode selectedNode)
	{
		boolean result = super.acceptsElement(selectedNode);
		if(!result)
		{
			GameEngine state = getGameState();
			BaseScene game = state.getGame();
			int tag = selectedNode.getKey2();

			switch(tag)
			{
				// The rating is recorded and the scene restarted only when a UI layer exists and
				// supplies label text; otherwise nothing happens, yet result still becomes true.
				case 1869308281:
				{
					StoreKeyLookup widget = state.getUiLayer();
					if (widget!=null)
					{
						String string = widget.getLabelText();
						if (string!=null)
						{
							state.setRatingStatus(string);
							game.getState().getState().putObject("RateAppStatus", (Object) "Rated");
							restart();
						}
					}
				}
				break;
				case 1818326117:
				{
					restart();
				}
				break;
				case 1852143201:
				{
					game.getState().getState().putObject("RateAppStatus", (Object) "Never");
					restart();
				}
				break;
				// Unknown tags return the base result and skip result = true.
				default:
					return result;
			}
			result = true;
		}
		return result;
	}
	
	protected TextBase getPreferredSize()
	{
		return getSecondaryTextStyle();
	}

	public void setSelectedIndex(int index)
	{
		this.selectedIndex = index;
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();
		((BaseGameScreen) getGameState().getGame()).recordRatePromptTime();
	}
}
