/*
 * Shows the cells of the current board as a level list and handles picks in two modes. Normally a
 * pick starts the matching level through handleTouch. In selection mode, two picks pass a from and
 * a to column to the level manager and level set, and the list is rebuilt. selectionState and
 * previousIndex carry the first pick between calls, and setSelectionMode resets both. refreshItems
 * needs cursorView, which getDefaultChild sets.
 */
package com.app.scene;

import com.b.e.scene2.SceneObject;
import com.b.e.c.game.BaseGameScreen;
import com.app.core.pairs.PairSet;
import com.game.level.Board;
import com.game.level.Indexer;
import com.game.level.Level;
import com.game.level.LevelSet;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.TextSequence;
import com.b.e.scene2.Animator;
import com.b.e.scene2.AnimatedEffect;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;

public class LevelChoiceScene extends LevelSelectScene
{

	private final static PairSet clickKeys = new PairSet(new int []
	{
		508,
		'e',
		508,
		'g'
	});
	private boolean pendingRefresh;
	private boolean selectionMode;
	private int previousIndex;

	private int selectionState;
	private SelectableItem toggleButton;
	private SceneNode cursorView;

	public LevelChoiceScene(SplashScene splashScene, int x, int y, Style style) {
		super(splashScene, x, y, style);
		// The lives button's part (508/76) is loaded with the scene.
		mergeSlotData(0, new PairSet(new int[] {508, 76}));
	}

    protected SceneNode getDefaultChild()
	{
		Board board		= getLevelSet().getCurrentLevel();
		int numCells = board.getCellCount();

		Animator menuItem		= createSceneMenu(getGameContext());

		String title			= getLabel(board);
		if (title != null) setTitle(new TextSequence(title));

        ChildContainer dynaSpans[] = new ChildContainer[1];
		// allocateSlots fills dynaSpans[0] with the container that items are added to, and that
		// container becomes cursorView for refreshItems.
		SceneNode container = allocateSlots(dynaSpans, numCells);

		menuItem.setPrimary(container);
		cursorView = (SceneNode)dynaSpans[0];

		configureMenu(menuItem);
		onMenuReady(menuItem);

		return menuItem;
	}

    protected SceneNode createItemView(int columnIndex, Level cell, SceneNode reuse)
	{
		SceneNode frame = null;

		// A reusable AnimatedEffect builds the row from the cell name; any other reuse value gets
		// a fresh entity using node 9 of the context.
		if (reuse instanceof AnimatedEffect)
		{
			AnimatedEffect item = (AnimatedEffect)reuse;
			frame = item.create(cell.getName());
		}
		else
		{
			SceneBase sceneBase	= this.getGameContext();
			frame = addEntity(1, new TextSequence(cell.getName()), sceneBase.getNode(9));
		}

		return frame;
	}

	protected SceneNode allocateSlots(ChildContainer []dynaSpans, int numColumns)
	{
		return getGameContext().createLinked(dynaSpans, numColumns);
	}

	protected Animator createSceneMenu(SceneBase sceneBase) {
		return obtainOverlayMenu();
	}

	protected String getLabel(Board board)
	{
		return board.getTitle();
	}

	protected void attachChild(SceneNode container, SceneNode child)
	{
		container.addChild(child);
	}

	protected void configureMenu(Animator menuItem)
	{
		createLayerFor(menuItem);
	}

	protected boolean acceptsElement(SceneNode child)
	{
		boolean result = super.acceptsElement(child);

		if (!result)
		{
			child.getValue();
			int index = ((SceneObject) child).getFrameIndex();
			// Outside selection mode, state is selectionState itself, which setSelectionMode keeps
			// at 0, so a pick plays a level.
			int state = (selectionState == 0 && selectionMode) ? 1 : selectionState;

			if (state == 0)
			{
				if (!selectionMode)
				{
					LevelSet levelSet = getLevelSet();
					Board board = levelSet.getLevelAt(levelSet.getCurrentIndex());
					// countCellsOf gives -1 when the picked frame index maps to no level, and then
					// nothing starts.
					int levelIndex = board.countCellsOf(index);

					if (levelIndex != -1)
					{
						handleTouch(board.getIndex(), levelIndex);
					}
				}
			}
			else if (state == 1)
			{
				// first pick: remember the level to move
				previousIndex = index;
				// In selection mode a pick in state 0 is handled as state 1.
				selectionState = 2;
			}
			else if (state == 2)
			{
				// second pick: move the remembered level to this position
				if (previousIndex != -1)
				{
					LevelSet levelSet = getLevelSet();
					Indexer indexer = LevelSet.getIndexer();
					int setIndex = levelSet.getCurrentIndex();
					int currentIndex = levelSet.getCurrentIndex();
					// Both picks are frame indices copied from each cell's key2, and the indexer
					// turns them into columns; picking items in columns 4 and then 1 passes from 4
					// and to 1 to both the level manager and the level set.
					int from = indexer.columnOf(previousIndex);
					int to = indexer.columnOf(index);

					getLevelManager().setCellDims(levelSet.getCurrentIndex(), currentIndex, from, to);
					levelSet.setCellValue(setIndex, currentIndex, from, to);
					refreshItems();
				}

				// The reset runs even when previousIndex is -1, so a second pick with no stored
				// first pick just returns to state 0.
				selectionState = 0;
				previousIndex = -1;
			}

			// Every element the superclass rejects is consumed here, whatever the state.
			result = true;
		}

		return result;
	}

	/**
	 * The level choice shows the lives left (the lives button, 508/76).
	 */
	protected void onMenuReady(Animator menu)
	{
		menu.attach(createDrawable(76));
	}

	protected void setSelectionMode(boolean enabled)
	{
		selectionMode= enabled;

		Animator menu		= createMenu();

		if (enabled)
		{
			SelectableItem toggleButton	= this.toggleButton;

			if (toggleButton == null)
			{
				// The toggle item is created once and kept, so later enables reuse the same
				// instance.
				toggleButton = getGameContext().createItem(103);
				this.toggleButton= toggleButton;
			}

			menu.addChild(toggleButton);
		}
		else
		{
			SelectableItem toggleButton	= this.toggleButton;
			if (toggleButton != null) menu.removeChild(toggleButton);
		}

		this.refreshItems();

		this.selectionState	= 0;
        this.previousIndex	= -1;

		// Enabling selection mode sets pendingRefresh, which makes onRelease reload the saved
		// level; nothing here sets it back to false.
		if (selectionMode)
		{
			pendingRefresh = true;
		}
	}

    protected void onRelease()
	{
		super.onRelease();

		if (pendingRefresh)
		{
			((BaseGameScreen)this.getSceneStore()).loadSavedLevel();
		}
	}

	protected void refreshItems()
	{
		SceneNode items	= this.cursorView;

		// Each item is created with the container passed as reuse, and its frame index copied from
		// the cell so acceptsElement can find it.
		if (items.getChildCount() > 0) items.clearChildren();

		Board group	= getLevelSet().getCurrentLevel();
		int size	= group.getCellCount();

		// Rows are rebuilt from the board on every call, and cells that are not completed become
		// inactive when their view is selectable.
		for (int i = 0; i < size; i++)
		{
			Level cell	= group.getCell(i);
			SceneNode child= createItemView(i, cell, items);
			((SceneObject) child).setFrameIndex(cell.getKey2());

			if (!cell.isCompleted() && child instanceof SelectableItem)
			{
				((SelectableItem)child).setActive(false);
			}

			this.attachChild(items, child);
		}
	}

	public void onStarted()
	{
		super.onStarted();
		// Every start leaves selection mode, which also rebuilds the list.
		setSelectionMode(false);
	}

}
