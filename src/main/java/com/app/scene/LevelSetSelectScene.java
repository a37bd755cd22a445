/*
 * Menu of level sets that also listens for purchase updates. buildItems makes one entry per set:
 * done sets are wired to open screen 543, and the others get a purchase screen or are made
 * inactive. onCreate builds a matching purchase widget per set through createLevelSetItems. A pick
 * on a set that is not done shows that set's widget, while a pick on a done set makes it current.
 * The listener added in the constructor is removed in onRelease.
 */
package com.app.scene;

import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SceneObject;
import com.b.e.engine.AppScreen;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenEvent;
import com.b.e.c.game.BaseGameScreen;
import com.b.e.c.game.GameSession;
import com.b.e.c.game.PurchaseCatalog;
import com.b.e.purchase.Order;
import com.b.e.purchase.OrderListener;
import com.b.e.purchase.Product;
import com.b.e.purchase.PurchaseManager;
import com.app.core.pairs.PairSet;
import com.b.e.n.text.TextBase;
import com.game.level.Board;
import com.game.level.LevelSet;
import com.game.level.Tally;
import com.game.engine.level.data.LevelSetItemInfo;
import com.b.e.resource.ResourceBank;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.props.PropertyBag;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.TextSequence;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;

public class LevelSetSelectScene extends MenuScene implements OrderListener
{
	private final static PairSet sceneKeys					= new PairSet(new int []
	{
		508,
		16,
		508,
		23
	});

	private final int actionType;
	private final int sceneId;
	private final int defaultIndex;
	/**
	 * Ids parsed from the one-shot stored value on entry, or null when there is none.
	 */
	private int []unlockedSetIds;
	private PurchaseProductScene []levelSetItems;

	public LevelSetSelectScene(SplashScene splashScene, int x, int y, Style style)
	{
		super(splashScene, x, y, style);

		actionType = 2;
		sceneId = 543;
		defaultIndex = 0;

		this.mergeSlotData(0, new PairSet(sceneKeys));
		setLanguage("SceneLevelSetSelect");

		// A single level set makes the scene hold, as the level select does for a single cell.
		if (getLevelSet().getLevelCount() == 1)
		{
			setHolding(true);
		}

		PurchaseManager names = getGameState().getPurchaseManager();

		if (names != null)
		{
			names.addListener(this);
		}
	}

	protected SceneNode getDefaultChild() {
		SceneBase sceneBase = this.getGameContext();
		Animator menuItem = obtainOverlayMenu();


		// The title is replaced only when getTitle gives a non-null string.
		if (getTitle() != null)setTitle(sceneBase.createDirectionItem(1936026743));

		SceneNode[] nodes = buildItems();
		int size		= nodes.length;

		ChildContainer dynaSpans[] = new ChildContainer[1];
		SceneNode container = allocateSlots(dynaSpans, size);
		ChildContainer slots = dynaSpans[0];


		for (int i = 0; i < size; i++) {
			SceneNode levelSetItem = nodes[i];
			slots.addChild(levelSetItem);
		}

		menuItem.setPrimary(container);
		configureMenu(menuItem);

		return menuItem;
	}

	protected SceneNode createLevelSetItem(int index, Board levelSet, Tally tally, TextBase image) {
		LevelSetItemInfo context = new LevelSetItemInfo(levelSet, tally);
		context.target = new TextSequence(levelSet.getTitle());
		context.color = image;

		return addEntity(16, context);
	}

	protected SceneNode allocateSlots(ChildContainer [] dynaSpans, int size)
	{
		return getGameContext().createLinked(dynaSpans, size);
	}

	protected void configureMenu(Animator menuItem)
	{
		createLayerFor(menuItem);
	}

	protected void attachLayer(LevelSet levelSet) {
	}

	/**
	 * Picking the current set does nothing. A set that is not done opens its widget from
	 * levelSetItems, which onCreate must already have filled. A done set becomes current, and then
	 * the one-argument attachLayer hook runs, which is empty here.
	 */
	protected void attachLayer(LevelSet levelSet, int index) {

		if (index != levelSet.getCurrentIndex())
		{
			Board group = levelSet.getLevelAt(index);
			if (!group.isCellDone())
			{
				this.getSceneController().attachWidget(levelSetItems[index]);
			}
			else
			{
				levelSet.setCurrentIndex(index);
				this.attachLayer(levelSet);
			}
		}
	}

	public void onOrderUpdate(Order order)
	{
		int orderId	= order.index;
		if (orderId == 3)
		{
			// Only order index 3 with product state 2 and a default route counts. The scene then
			// pops itself when it is on top, or only marks itself dirty when it is active
			// underneath.
			if (order.product.getState() == 2 && (order.product.getDefaultRoute() != null))
			{
				AppScreen screenAppState = this.getSceneController();

				if (screenAppState.getCurrentWidget() == this)
				{
					screenAppState.popWidget(true);
				}
				else
				if (this.isActive())
				{
					this.markDirty();
				}
			}
		}
	}

	protected boolean acceptsElement(SceneNode child)
	{
		boolean result	= super.acceptsElement(child);

		if (!result)
		{
			// buildItems sets frame indices to each set's position, so -1 or any value outside 0
			// to levels-1 leaves the element not accepted.
			int index = ((SceneObject) child).getFrameIndex();

			if (index != -1)
			{
				GameSession gameSession	= (GameSession)this.getSceneStore().getState();
				LevelSet group	= (LevelSet)gameSession.getLevel();
				int levels		= group.getLevelCount();

				if (index >= 0 && index < levels)
				{
					this.attachLayer(group, index);
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Releases the current level. The engine has no destroy step that hands over a bank (a scene's
	 * bank steps are setup on entry and process on commit, and the play path needs the level set
	 * after both), so nothing calls this.
	 */
	public void onDestroy(ResourceBank names)
	{
		((BaseGameScreen)this.getSceneStore()).clearCurrentLevel();
	}

	protected void onRelease() {
		super.onRelease();

		PurchaseManager billing = getGameState().getPurchaseManager();

		if (billing != null)
		{
			billing.removeListener(this);
		}
	}

	protected final LevelSet getLevelSet() {
		return (LevelSet)((BaseGameScreen)getSceneStore()).getCurrentLevel();
	}

	public void onEnter()
	{
		super.onEnter();

		// With flag 3/262144 set the scene jumps straight to screen 543, or goes back when it is
		// shown again on leaving 543 (as the held level choice does); otherwise it reads and
		// removes the one-shot list of newly unlocked set ids.
		if (this.hasAnyBit(3, 262144))
		{
			AppScreen controller = this.getSceneController();
			if (getSceneStore().getLastEventType() == sceneId)
			{
				controller.pushDefault();
			}
			else
			{
				ScreenEvent instruction = new ScreenEvent(actionType, new ScreenConfig(sceneId, defaultIndex, new Style()));
				controller.setLayer(instruction);
			}
		}
		else
		{
			PropertyBag persistence = this.getGameContext().getContext().getScreen().getState().getStore();
			String store= persistence.getStringValue("LevelSetsUnlockedNew");

			if (store != null)
			{
				// The stored value is a comma list, so "2,5" gives {2, 5}; it is removed right
				// away, so the next entry finds null.
				unlockedSetIds = StringUtils.parseIntArray(store, ',');
				persistence.remove("LevelSetsUnlockedNew");
			}
			else
			{
				unlockedSetIds	= null;
			}
		}
	}

    protected PurchaseProductScene[] createLevelSetItems()
	{
		LevelSet levelSet= this.getLevelSet();
		int size		= levelSet.getLevelCount();
		PurchaseProductScene []items		= new PurchaseProductScene[size];

		for (int i = 0; i < size; i++)
		{
			Board levelSetCell	= levelSet.getLevelAt(i);
			// Every set gets a widget whether it is done or not, but attachLayer uses only the
			// widgets of sets that are not done.
			PurchaseProductScene widget= LevelSetButtonWidget.openLevelSet(this, levelSetCell);
			items[i]	= widget;
		}

		return items;
	}

	protected void onCreate()
	{
		super.onCreate();
		this.levelSetItems = this.createLevelSetItems();
	}

	protected SceneNode[] buildItems()
	{
		TextBase image	= this.getGameContext().getNode(9);
		LevelSet levelSet= getLevelSet();
		int size		= levelSet.getLevelCount();

		// One tally is filled over all sets before the loop and shared by every item.
		Tally tally= new Tally(null);
		SceneNode []nodes = new SceneNode[size];

		levelSet.applyEffect(tally, 0, levelSet.getLevelCount());

		for (int i = 0; i < size; i++) {
			Board levelSetCell = levelSet.getLevelAt(i);
			SceneNode levelSetItem = createLevelSetItem(i, levelSetCell, tally, image);
			((SceneObject) levelSetItem).setFrameIndex(i);

			if (!levelSetCell.isCellDone())
			{
				// LevelSetButtonWidget items are left as built. Other items that are not done get
				// a purchase push when the store has a product named from the set's index;
				// otherwise they are made inactive if they are selectable.
				if (!(levelSetItem instanceof LevelSetButtonWidget))
				{
					PurchaseManager billing = getGameState().getPurchaseManager();
					Product product = null;

					if (billing != null)
					{
						// With no purchase manager, product stays null, so the item is disabled
						// rather than linked.
						String buyKey = PurchaseCatalog.keyForIndex("levelset_key_open", i);
						product = billing.getProductStore().findProductByName(buyKey);
					}

					if (product != null)
					{
						Style params	= Style.of(product);
						SceneBase2.pushSceneWithOptions(levelSetItem.getLayer(), 2, 530, 0, params);
					}
					else
					if (levelSetItem instanceof SelectableItem)
					{
						((SelectableItem)levelSetItem).setActive(false);
					}
				}
			}
			else
			{
				// Done sets are wired to open screen 543 on the item's layer.
				SceneBase2.pushScene(levelSetItem.getLayer(), 2, 543, 0);
			}

			nodes[i] = levelSetItem;
		}

		return nodes;
	}

	/**
	 * The title text comes from the resource manager's string table.
	 */
	protected String getTitle() {
		return getResourceManager().getString(1936026743);
	}

}
