/*
 * Base for two-button choice overlays; subclasses supply the message and the confirm action.
 * getDefaultChild titles the frame with getMessage and adds buttons 3 and 8, which it keeps for
 * comparison. acceptsElement matches the selected node by identity: the first button runs
 * onConfirm, and the second closes the choice. createLabel lets subclasses append a resource
 * string while the current level has an active task and a tracker.
 */
package com.app.scene;

import com.b.e.engine.AppScreen;
import com.b.e.c.game.BaseGameScreen;
import com.app.core.pairs.PairSet;
import com.game.level.SavedGame;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.AnimatedEffect;
import com.b.e.scene2.Animator;
import com.b.e.scene2.Style;

public abstract class OptionScene extends SceneOverlayController
{
	private static final PairSet DEFAULT_IDS = new PairSet(new int[] {508, 3, 508, 8});

	private int direction;
	private SceneNode firstButton;
	private SceneNode secondButton;

	public OptionScene(SplashScene screen,
		int type, int option, Style meta)
	{
		super(screen, type, option, meta);
		// The direction is only read when getDefaultChild builds the frame, so a later
		// setDirection changes only frames built afterwards.
		setDirection(screen.getCache().getIntValue("listDirectionDefault"));

		configureMediumBox();
		mergeSlotData(0, DEFAULT_IDS);
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		Animator menu = obtainOverlayMenu();

		AnimatedEffect root = getGameContext().createFrameItem(direction);

		setTitle(getMessage());

		root.addChild(firstButton = createDrawable(3));
		root.addChild(secondButton = createDrawable(8));

		createLayerFor(menu);
		menu.setBase(root);
		return menu;
	}

	/**
	 * A null message leaves the component as is. For example, "A" and "B" give "A\nB".
	 */
	protected static String joinLines(String component, String message)
	{
		if(message != null)
		{
			component += "\n" + message;
		}

		return component;
	}

	protected Sequence createLabel(String component)
	{
		SavedGame level = ((BaseGameScreen) getSceneStore()).getCurrentLevel();

		// All three conditions must hold before the extra line is added; otherwise the label is
		// the component alone.
		if(level.getTask() != null && level.getTask().isActive() && level.getTracker() != null)
		{
			String message = getResourceManager().getDescription(1818846063);

			component = joinLines(component, message);
		}

		return getGameContext().createNamedItem(component);
	}

	protected abstract void onConfirm();

	protected abstract Sequence getMessage();

	@Override
	protected boolean acceptsElement(SceneNode screen)
	{
		boolean option = super.acceptsElement(screen);

		if(option == false)
		{
			option = true;

			// The comparison is by identity, so only the two nodes made by the latest
			// getDefaultChild match. Any other node sets the result back to false for other
			// handlers.
			if(screen == firstButton)
			{
				onConfirm();
			}
			else if(screen == secondButton)
			{
				AppScreen scene = getSceneController();

				// When this scene is the controller's current widget, the default is pushed;
				// otherwise the scene is restarted.
				if(scene.getCurrentWidget() == this)
				{
					scene.pushDefault();
				}
				else
				{
					restart();
				}
			}
			else
			{
				option = false;
			}
		}

		return option;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}
}
