/*
 * Base for level-list scenes, in which handleTouch turns a pick into a screen change. When the
 * life tracker reports zero lives, the pick attaches the rewind widget instead. Otherwise it
 * records the picked index and sub-index in the level set and pushes an event through
 * getChainedGroup. onEnter can replay the current pick when the last event was 542.
 */
package com.app.scene;

import com.b.e.engine.BaseScene;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenEvent;
import com.b.e.c.game.BaseGameScreen;
import com.app.core.pairs.PairIndex;
import com.app.core.pairs.PairSet;
import com.game.level.Level;
import com.game.level.LevelManager;
import com.game.level.LevelSet;
import com.game.level.LifeManager;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.Style;

public class LevelSelectScene extends SceneOverlayController
{
	private final SceneBase2 rewindAction;
    private int pendingLevel;
    private int pendingIndex;
	private final int headerType;
	private final int itemType;
	private final int flags3;

	public LevelSelectScene(SplashScene splashScene, int x, int y, Style style)
	{
		super(splashScene, x, y, style);

		headerType = 2;
		itemType = 556;
		flags3	= 0;

		pendingLevel = -1;
		pendingIndex = 0;

		LevelSet levelSet = getLevelSet();
		SceneBase2 scene2	= null;

		// The rewind widget exists only when the level set has a life tracker and a purchase
		// manager is present; otherwise rewindAction stays null.
		if (levelSet.getTracker() != null && getGameState().getPurchaseManager() != null)
		{
			Style params = Style.of(levelSet);
			scene2 = createChild(533, 0, params);
		}

        rewindAction = scene2;

		if (levelSet.getCurrentLevel().getCellCount() == 1)
		{
			setHolding(true);
		}

		setLanguage("SceneLevelSelect");
	}

    protected void getChainedGroup(ScreenEvent child)
	{
		getSceneController().setLayer(child);
	}

	protected boolean handleTouch(int index, int downPonterId)
	{
		LevelSet levelSet	= getLevelSet();
		LifeManager lifeManager	= levelSet.getTracker();
		boolean result	= false;

		// A null tracker means lives are not counted, so the pick always goes ahead.
		if (lifeManager != null && lifeManager.getLives() == 0)
		{
			getSceneController().attachWidget(rewindAction);
		}
		else
		{
			if (index != levelSet.getCurrentIndex()) levelSet.setCurrentIndex(index);
			if (downPonterId != levelSet.getCurrentSubIndex()) levelSet.setCurrentSubIndex(downPonterId);

			BaseScene resources	= getSceneStore();
			PairSet list= null;

			if (pendingLevel != -1)
			{
				Level levelGroup	= levelSet.getCurrentSubLevel();
				PairIndex subIndex	= getLevelManager().getRegistry();
				list	= levelGroup.filterLevels(levelGroup.collectLevels(subIndex, levelSet.createProgress(getGameState(), levelGroup)), subIndex, resources.getState().getStore());
			}

			if (list != null)
			{
				getChainedGroup(new ScreenEvent(2, new ScreenConfig(pendingLevel, pendingIndex, Style.of(list))));
			}
			else
			{
				// findLevelIndex returns -1 here; a subclass that returns an index wraps the event
				// as screen 553 carrying that index.
				int levelIndex = this.findLevelIndex(index, downPonterId);
				ScreenEvent instruction = new ScreenEvent(1, new ScreenConfig(itemType, flags3, new Style()));
				if (levelIndex != -1)
				{
					instruction= new ScreenEvent(1, new ScreenConfig(553, 0, Style.of(new Integer(levelIndex)).setStyle(instruction)));
				}

				// The event is made to carry option 2, and option 7 is cleared whenever option 2
				// has to be added.
				if (!instruction.hasOption(2))
				{
					instruction.clearOption(7);
					instruction.addOption(2);
				}

	            getChainedGroup(instruction);
			}

			result = true;
		}

		return result;
	}

	protected int findLevelIndex(int index, int touchIndex)
	{
		return -1;
	}

	protected final LevelManager getLevelManager() {
		BaseGameScreen action = (BaseGameScreen)getSceneStore();

		return (LevelManager)action.getController();
	}

    public void onEnter()
	{
		LevelSet set = getLevelSet();

		// With bit 262144 of flag group 3 set, entering either replays the current pick when the
		// last event was 542 or falls back to the default screen, and the normal enter runs
		// afterwards.
		if (this.hasAnyBit(3, 262144))
		{
			if (getSceneStore().getLastEventType() == 542)
			{
				this.handleTouch(set.getCurrentIndex(), set.getCurrentSubIndex());
			}
			else
			{
				getSceneController().pushDefault();
			}
		}

        super.onEnter();
	}

	protected final LevelSet getLevelSet() {
		return (LevelSet)((BaseGameScreen)getSceneStore()).getCurrentLevel();
	}

}
