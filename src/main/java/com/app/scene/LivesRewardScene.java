/*
 * Offers ways to regain lives for the saved game passed in through the style. The constructor
 * collects up to three products (lives_add, lives_refill and the catalog's video key) and makes
 * one styled child button per product it finds. onEnter places each button under the first child
 * of the menu root. getDefaultChild sets the heading and a container row, and onEvent finishes the
 * scene under the conditions noted there.
 */
package com.app.scene;

import com.b.e.c.game.PurchaseCatalog;
import com.b.e.n.text.TextBase;
import com.app.core.pairs.PairSet;
import com.game.level.SavedGame;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.app.engine.scene.layout.Container;
import com.b.e.purchase.Product;
import com.b.e.purchase.ProductStore;
import com.b.e.scene2.Animator;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.Style;
import com.util.array.ObjectList;

public class LivesRewardScene extends SceneOverlayController
{
	private static final PairSet EMPTY_IDS = new PairSet(new int[0]);

	private final SavedGame gameData;
	private ObjectList rewardOffers;
	private SceneBase2[] livesButtons;

	public LivesRewardScene(SplashScene screen,
		int type, int option, Style meta)
	{
		super(screen, type, option, meta);
		rewardOffers = new ObjectList(4, 8);

		configureCoverageBox("sceneOverlayBBoxLarge");
		mergeSlotData(0, EMPTY_IDS);
		// The style's value must be a SavedGame, or the cast fails. Its tracker is polled on every
		// event tick.
		this.gameData = (SavedGame) meta.value;
		ProductStore products = getGameState().getSensorManager().getProductStore();
		// An offer the store does not hold is left out.
		rewardOffers.addNonNull(products.getProduct("lives_add"));
		rewardOffers.addNonNull(products.getProduct("lives_refill"));

		rewardOffers.addNonNull(products.getProduct(PurchaseCatalog.VIDEO_KEY));
		int count = rewardOffers.size();
		// The array is sized after filtering, so it holds exactly one button per product found.
		// With no products it is empty and onEnter attaches nothing.
		livesButtons = new SceneBase2[count];

		for(int i = 0; i < count; ++i)
		{
			livesButtons[i] = setController((Product) rewardOffers.get(i));
			styleButton(livesButtons[i]);
		}
	};

	/**
	 * A static method, so other scenes can give their buttons the same 0.85 height and
	 * non-exclusive setting.
	 */
	public static void styleButton(SceneBase2 button)
	{
		button.setBoundsHeight(.85F);
		button.setExclusive(false);
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		SceneBase game = getGameContext();
		Animator menu = obtainOverlayMenu();

		FloatAction root = (FloatAction) game.createTyped(505);

		getSecondaryTextStyle();

		TextBase detailStyle = game.getNode(8);
		setOverlayAlignment(game.createDirectionItem(1818850938), false);
		menu.setRepeat(3);

		Container layer = (Container) game.createTyped(23);
		layer.setLimits(0, 1.7014117E38F, 9);
		layer.setBoolAt(3, true);
		// addIcons does nothing in this class, so the container stays empty unless a subclass
		// fills it.
		addIcons(layer, detailStyle, 0);
		root.addChild(layer);

		menu.setBase(root);
		return menu;
	}

	protected SceneBase2 setController(Product offer)
	{
		// Each product is wrapped in a style and becomes child 585.
		return createChild(585, 0, Style.of(offer));
	}

	protected void addIcons(ChildContainer layer,
		TextBase detailStyle, int flags)
	{

	}

	@Override
	protected void onEvent(int durationMillis)
	{
		super.onEvent(durationMillis);

		// The scene closes once it is no longer in state 0, the tracker holds lives again, and it
		// is not stopped or idle.
		if(getState() != 0 && gameData.getTracker().getLives() > 0
			&& !isStoppedOrIdle())
		{
			finishScene();
		}
	}

	@Override
	protected void onRelease()
	{
		super.onRelease();
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();

		// This expects the menu base to be a FloatAction with a first child; the container added
		// in getDefaultChild is that child. Every button is entered under it with -5.
		FloatAction root = (FloatAction) createMenu().getBase();
		SceneNode ancestor = root.getChildAt(0);

		for(int i = 0; i < livesButtons.length; ++i)
		{
			livesButtons[i].enterScene(ancestor, -5);
		}
	}
}
