/*
 * Builds a store screen from the purchase manager's products. The constructor filters the store's
 * products (by an optional FlagMatcher taken from the style value and by the HIDE_REDUNDANT bundle
 * setting), fills slot 0 with requirement pairs, registers the scene as an order listener and,
 * with resolvePrice, builds the entries up front; onRelease removes the listener. getDefaultChild
 * picks the layout from the manager's state: a product list with optional enter-code and restore
 * buttons, or a message row. Order updates can push the scene controller while this scene is
 * current, and selected items call the manager's restore or suspend methods.
 */
package com.app.scene;

import com.app.core.pairs.PairSet;
import com.app.core.pairs.Matches;
import com.app.bits.FlagMatcher;
import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.b.e.c.game.GameSession;
import com.b.e.c.game.PurchaseCatalog;
import com.game.level.SavedGame;
import com.game.level.LevelSet;
import com.game.level.Tally;
import com.b.e.purchase.Order;
import com.b.e.purchase.OrderListener;
import com.b.e.purchase.Product;
import com.b.e.purchase.ProductStore;
import com.b.e.purchase.PurchaseManager;
import com.b.e.n.text.TextBase;
import com.zaldarel.draw.TextEntity;
import com.b.e.scene.ChildArray;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextSequence;
import com.b.e.scene2.Animator;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.b.e.scene2.TargetQuery;
import com.util.array.ObjectList;

public class PurchaseMenuScene
	extends MenuScene
	implements OrderListener
{
	private final static PairSet filterKeys = new PairSet(new int[]
	{
		508,			23,
		508,			24,
		508,			59,
		508,			60,
		585,			0,
		586,			0,
	});
	private final ObjectList products;
	private final String []labels;
	/**
	 * Null when the style value is not a FlagMatcher; then every product passes the flag test, and
	 * createProductEntries appends the extra 586 entry.
	 */
	private final FlagMatcher levelSetFilter;
	
	private SelectableItem backButton;
	// product entries built in the constructor when requested
	private ChildArray productList;
	
	public PurchaseMenuScene(SplashScene scene, int type, int styleType, Style argument, boolean resolvePrice)
	{
		super(scene, type, styleType, argument);
		
		if(argument.value instanceof FlagMatcher)
		{
			this.levelSetFilter = (FlagMatcher) argument.value;
		}
		else
			levelSetFilter = null;
			
		this.products = collectProducts(levelSetFilter);
		this.labels = StringUtils.collectStrings(scene.getStringTable() , 1869951024, 0);
		// fill requirement filter
		PairSet requirement = new PairSet(filterKeys);
		Matches.addAllPairs(requirement, products);
		
		// Each label adds one pair keyed 597 with its index, so three labels add (597,0), (597,1)
		// and (597,2).
		if(labels!=null)
		{
			for(int i=0;i<labels.length;i++)
			{
				requirement.addPair( 597 ,0+i);
			}
		}
		
		mergeSlotData(0, requirement);
		
		GameEngine state = scene.getContext();
		// Paired with removeListener in onRelease; from here on onOrderUpdate can fire for this
		// scene.
		state.getSensorManager().addListener(this);
		// With resolvePrice, entries are built now through setController (disabled=true) and
		// cached; buildProductMenu then reuses them instead of building priced entries.
		if(resolvePrice)
			productList = createProductEntries(products,true,null);
		setLanguage("ScenePurchaseMenu");
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		PurchaseManager hookSettings = getGameState().getSensorManager();
		int status = hookSettings.getState();
		Animator actionLayerMain = null;
		
		boolean disableLayout = true;
		String keyString = null;
		// State 1 gives a message row without the back button, states 2 and 3 the product list,
		// and any other state a message row with a blank line and a back button.
		switch(status)
		{
			case 1:
			{
				disableLayout = false;
				keyString = getResourceManager().getDescription(1886742894);
			}
			break;
			
			case 2:
			case 3:
			{
				actionLayerMain = buildProductMenu(products);
			}
			break;
			
			default:
			{
				keyString = getResourceManager().getDescription(1886742886);
			}
			break;
		}
		
		// Only the message-row paths get here; buildProductMenu already calls resolveRenderer for
		// its own root.
		if(actionLayerMain==null)
		{
			actionLayerMain = createTextRow(keyString, disableLayout);
			resolveRenderer(actionLayerMain);
		}
		
		setTitle(getGameContext().createDirectionItem(1886745187));
		
		return actionLayerMain;
	}
	
	
	
	
	private Animator buildProductMenu(ObjectList products)
	{
		SceneBase gameProvider = getGameContext();

		Animator mainRenderer = obtainOverlayMenu();
		
		ChildContainer[] mainGroup = new ChildContainer[1];
		// createProductList fills mainGroup[0] through the one-element array, which is why the
		// array is read right after.
		SceneNode textGroup= createProductList(products,mainGroup);
		
		// this is the group containing list elements
		setMenuLayer(mainGroup[0]);
		
		TextBase smallText = gameProvider.getNode(9);
		// Non-null only when the constructor ran with resolvePrice.
		ChildArray cachedArray = productList;
		if(cachedArray==null)
			cachedArray = createProductEntries(products, false, smallText);

		final int limit = cachedArray.size();
		for(int i=0;i<limit;i++)
			resolveRenderer( (SceneNode) cachedArray.getChild(i) );

		mainRenderer.setBase(textGroup);
		resolveRenderer(mainRenderer);
		// The back item goes into the group before the buttons below: a group's first button takes
		// the back key (Animator.setGroup).
		createLayerFor(mainRenderer);
		PurchaseManager hook = getGameState().getSensorManager();

			SelectableItem enterBtn;
			
			if(hook.getSettings().getBooleanValue("ENTER_PURCHASE_CODE_ENABLED"))
			{
				enterBtn = addEntity(60, gameProvider.createDirectionItem(1886741359), gameProvider.getNode(8));
				enterBtn.activate();
				
				mainRenderer.attach(enterBtn);
			}
		
			if(hook.getSettings().getBooleanValue("RESTORE_PURCHASES_ENABLED"))
			{
				enterBtn = addEntity(59, gameProvider.createDirectionItem(1919251314), gameProvider.getNode(8));
				enterBtn.activate();
				
				addChild2(enterBtn);
				mainRenderer.attach(enterBtn);
			}
		return mainRenderer;
	}
	
	/**
	 * The float action holds the message line; when enablePassword is true it also gets a blank
	 * second line and a back button that acceptsElement maps to restoreSession.
	 */
	private Animator createTextRow(String keyString, boolean enablePassword)
	{
		SceneBase provider = getGameContext();

		Animator mainItem = obtainOverlayMenu();
		
		final FloatAction mainAction = (FloatAction) provider.createTyped(505, 0);
		final TextBase container = provider.getNode(3);
		mainAction.setFlags(2097152);
		// 1st line
		TextEntity line = provider.getTextNode();
		line.setTextFontAndWidth(new TextSequence(keyString), container, 36);
		mainAction.bind(line);
		
		if(enablePassword)
		{
			// 2nd line
			line = provider.getTextNode();
			line.setTextFontAndWidth(Sequence.SPACE, provider.getNode(2), 36);
			mainAction.bind(line);
			
			// 3rd line
			backButton = addEntity(1,new TargetQuery(provider.createDirectionItem(1920234105) , provider.getNode(0)));
			addChild2(backButton);
			mainAction.bind(backButton);
		}

		// attach tree
		mainItem.setBase(mainAction);
		return mainItem;
	}
	
	/**
	 * Returns the current GameSession's level, or null when there is no session; isUnlocked casts
	 * the result to LevelSet.
	 */
	private SavedGame getAspectX()
	{
		GameSession gameState = (GameSession) getSceneStore().getState();
		
		return gameState!=null?gameState.getLevel():null;
	}

	protected SceneNode createProductList(ObjectList products, ChildContainer[] listHandle)
	{
		return getGameContext().createLinked(listHandle, products.size());
	}
	
	protected SceneNode setController(Product product)
	{
		return createChild(585, 0, Style.of(product));
	}
	
	protected SceneNode createPricedEntry(Product product, TextBase color)
	{
		TargetQuery query = new TargetQuery();
		query.target = product.getPrimaryHandler();
		query.color = color;
		query.value = product;
		
		SceneNode node = addEntity(1, query);
		pushSceneWithOptions(node.getLayer(), 2, 530, 0, Style.of(product));
		return node;
	}
	
	/**
	 * One entry per product in list order: createChild(585) entries when disabled, priced
	 * TargetQuery entries otherwise, plus a trailing 586 widget when there is no filter and
	 * createChild returns one. Two products without a filter give up to three children.
	 */
	protected ChildArray createProductEntries(ObjectList products, boolean disabled, TextBase color)
	{
		int limit = products.size();
		ChildArray childarray = new ChildArray(limit,1);
		
		for(int i=0;i<limit;i++)
		{
			Product entry = (Product) products.get(i);

			SceneNode node;
			if(disabled)
			{
				node = setController(entry);
				childarray.addChild(node);
			}
			else
			{
				node = createPricedEntry(entry, color);
				childarray.addChild(node);
			}
		}
		
		if (levelSetFilter==null)
		{
			SceneBase2 widget = createChild(586, 0, new Style(), true);
			if (widget!=null)
				childarray.addChild(widget);
		}
		
		return childarray;
	}
	
	/**
	 * Keeps products that pass the filter and for which hasFlag(768) is false. With HIDE_REDUNDANT
	 * off each of these is kept; with it on, a product in state 2 is still kept and any other only
	 * when isUnlocked is false, so a state-1 skeleton_key_master product drops out once every
	 * level is done.
	 */
	protected ObjectList collectProducts(FlagMatcher filter)
	{
		GameEngine state = getGameState();
		PurchaseManager hook = state.getSensorManager();
		ProductStore store = hook.getProductStore();
		final boolean filterRest = store.getBundle().getBooleanValue("HIDE_REDUNDANT");
		final int limit = store.getProductCount();
		ObjectList remaining = new ObjectList(limit, 0);
		
		for(int i = 0;i<limit;i++)
		{
			Product entry = store.getProductAt(i);
			if ((filter==null || filter.matches(entry.getFlags())) && !entry.hasFlag(768))
			{
				final int state1 = entry.getState();
				if (state1==2 || !filterRest)
					remaining.add(entry);
				else
				{
					if (!isUnlocked(entry))
						remaining.add(entry); 
				}
			}
		}

		return remaining;
	}

	@Override
	public void onOrderUpdate(Order order)
	{
		if(order.index == 2 || (order.index==3 && 
			order.product.getState()==2 && getGameState().getSensorManager().getProductStore().getBundle().getBooleanValue("HIDE_REDUNDANT")))
		{
			final AppScreen state = getSceneController();
			// Only attempted while this scene is the controller's current widget; an update that
			// arrives while another screen is current does nothing here.
			if(state.getCurrentWidget()==this)
				state.tryPush();	
		}
	}
	
	@Override
	protected boolean acceptsElement(SceneNode node)
	{
		boolean result = super.acceptsElement(node);
		if(!result)
		{
			PurchaseManager hook = getGameState().getSensorManager();
			int tag = node.getKey2();
			// The tags compared are the values passed to createDirectionItem for the restore
			// (1919251314) and enter-code (1886741359) buttons; the message row's back button also
			// restores.
			if ( (node == backButton) || (tag==1919251314) )
				hook.restoreSession();
			else if (tag==1886741359 )
				hook.onSuspend();
		}
		return result;
	}
	
	protected boolean isUnlocked(Product entry)
	{
		final PurchaseManager manager = getGameState().getSensorManager();
		boolean result = false;
		String string = entry.getLocale();
		if (string.startsWith("levelset_key_open"))
		{
			int index = PurchaseCatalog.indexOf(string);
			if (index==-1)
				return result;
			final LevelSet levelSet = (LevelSet) getAspectX();			
			
			// The key counts as unlocked when its level is done or when either skeleton key is
			// already purchased; a null level set skips the level check.
			if (levelSet==null || !levelSet.getLevelAt(index).isCellDone())
			{
				if (!manager.getProductStore().isPurchased("skeleton_key_master"))
				{
					if (!manager.getProductStore().isPurchased("skeleton_key_levelset"))
						return false;
				}
			}
			result = true;
		}
		else if (string.equals("skeleton_key_levelset"))
		{
			// Owning the master key settles it; otherwise every level must be done or have its own
			// open key purchased, e.g. 10 levels with 8 done and 2 keys bought gives done ==
			// limit.
			if (!manager.getProductStore().isPurchased("skeleton_key_master"))
			{
				final LevelSet levelSet= (LevelSet) getAspectX();
				if (levelSet==null)
					return result;
				
				int done = 0;
				final int limit = levelSet.getCachedTotal();
				for(int i=0;i<limit;i++)
				{
					if (levelSet.getLevelAt(i).isCellDone() || manager.getProductStore().isPurchased(PurchaseCatalog.keyForIndex("levelset_key_open",i)))
						done++;
				}
				if (done!=limit)
					return result;
			}
			
			result = true;
		}
		else if (string.equals("skeleton_key_master"))
		{
			final LevelSet levelSet = (LevelSet) getAspectX();
			if (levelSet==null)
				return result;
			// Counts across all getCachedTotal levels; the master key is unlocked only when
			// doneCount equals visitCount.
			Tally tally = new Tally(null);
			levelSet.applyEffect(tally, 0, levelSet.getCachedTotal());
			if (tally.doneCount==tally.visitCount)
				result = true;
		}
		
		return result;
	}
	
	@Override
	protected void onRelease()
	{
		super.onRelease();
		getGameState().getSensorManager().removeListener(this);
	}

}
