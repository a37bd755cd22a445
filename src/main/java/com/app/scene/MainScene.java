/*
 * Builds the main menu scene and handles its buttons. The constructor registers button key pairs,
 * binds the title tune and creates an exit child scene plus optional hint, bonus and promo scenes,
 * each left null when its condition fails. getDefaultChild assembles the menu, and acceptsElement
 * sends the first button to openOptionsScene and the settings button to the hint scene. onEnter
 * arms pendingReset, which the next onEvent with positive flags consumes before offering the promo
 * or bonus scene. isBusy blocks other actions while either of those could still be shown.
 */
package com.app.scene;

import com.b.e.mediation.AdCache;
import com.app.engine.analytics.AppTracker;
import com.app.core.pairs.PairSet;
import com.b.e.props.PropertyBag;
import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.b.e.engine.ScreenConfig;
import com.b.e.engine.ScreenEvent;
import com.b.e.engine.StoreKeyLookup;
import com.b.e.c.game.BaseGameScreen;
import com.b.e.c.game.OptionsAudioHelper;
import com.b.e.n.text.TextBase;
import com.b.e.social.CloudItem;
import com.b.e.social.ItemFilter;
import com.b.e.social.ItemList;
import com.app.core.pairs.PairSet;
import com.dalravik.bank.AudioManager2;
import com.dalravik.bank.PlacementHandle;
import com.dalravik.bank.RenderElement;
import com.dalravik.bank.Renderer;
import com.b.e.resource.ResourceBank;
import com.b.e.aa.uri.UriUtils;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.AnimatedEffect;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;

public class MainScene extends SceneOverlayController {
	/**
	 * Scene id drawn once, when the class initialises, from SceneBase2.nextSceneId; the
	 * constructor stores it in slot 1 and createLayerState gives flag 16 to the layer with this
	 * id.
	 */
	protected static final int tagValue = SceneBase2.nextSceneId();
	protected static final String tuneTitle=UriUtils.joinWithDot("Tune_Title","mp3");
	
	/**
	 * Flat int array read as key/value pairs: one pair with key 510 and ten with key 508. Values
	 * 27 to 30 are the ids this class passes to addEntity and createItem for its buttons.
	 */
	private static final PairSet buttonIds=new PairSet(new int[]{
		510,2,
		508,27,
		508,28,
		508,29,
		508,30,
		508,31,
		508,32,
		508,19,
		508,20,
		508,21,
		508,66,
	});
	
	private SelectableItem firstButton,settingsButton;
	private final SceneBase2 hintItem,bonusItem,promoItem,exitItem;
	private final PlacementHandle pendingTouch=new PlacementHandle();
	/**
	 * pendingReset is set by onEnter and cleared by the first later onEvent with positive flags;
	 * exitPending, set through setExitPending, makes setup load the saved level.
	 */
	private boolean pendingReset,exitPending;
	private int x=542,y=0;
		
	public MainScene(SplashScene screen,int tag,int depth,Style s,boolean useHint) {
		super(screen,tag,depth,s);
		PairSet hints=new PairSet(16,32);
		hints.addAll((PairSet)buttonIds);
		mergeSlotData(0,hints);
		Renderer set=this.getSceneOverlay();
		if (set!=null) {
			set.createNamedBinding(1,0,tuneTitle);
			setSlotValue(0,-2);
			setSlotValue(1,tagValue);
		}
		// hintItem stays null when useHint is false; removeBehavior and acceptsElement depend on that.
		hintItem=useHint?getAspectX():null;
		GameEngine engine=screen.getContext();
		// Needs a sensor manager, and even then createBonusItem returns null in this class, so a
		// bonus scene exists only when a subclass overrides it.
		bonusItem=(engine.getSensorManager()!=null)?createBonusItem():null;
		AdCache sounds=engine.getSoundManager();
		promoItem=(sounds!=null && sounds.isAllowedLarge())?createChild(561,0,new Style()):null;
		exitItem=createChild(552,0,new Style());
		normalizeKey("SceneMain");
	}
	protected boolean allowsInput() {
		return true;
	}
	/**
	 * Returns true whether or not the exit scene was attached; while isBusy is true nothing is
	 * attached.
	 */
	@Override
	protected boolean popSceneIfTop() {
		if (!isBusy()) {
			this.getSceneController().attachWidget(exitItem);
		}
		return true;
	}
	@Override
	protected SceneNode getDefaultChild() {
		SceneBase sc=this.getGameContext();
		Animator r=obtainOverlayMenu();
		AnimatedEffect d=sc.createDefaultItem();
		TextBase t=sc.getNode(9);
		setTitle(sc.createDirectionItem(1634759785));
		addFirstButton(d,t);
		addSettingsButtons(d,t);
		addMainButtons(r);
		r.setBase(d);
		return r;
	}
	@Override
	protected SelectableItem createSelectableItem(int id,Sequence s) {
		return super.createSelectableItem(id,s);
	}
	protected final SelectableItem setGlyphInstance(TextBase t) {
		firstButton=addEntity(27,getGameContext().createDirectionItem(1886151033),t);
		return firstButton;
	}
	@Override
	protected RenderElement createLayerState(AudioManager2 sys,int id) {
		RenderElement e=super.createLayerState(sys,id);
		if (id==tagValue) {
			e.setFlags(16);
		}
		return e;
	}
	protected void addFirstButton(ChildContainer layer,TextBase g) {
		layer.addChild(setGlyphInstance(g));
	}
	protected void addMainButtons(Animator r) {
		GameEngine g=getGameState();
		if (g.getConfig().getBooleanValue("EXIT_APP_ENABLED")) {
			createLayerFor(r);
		}
		addStatusIcons(r,"MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS");
	}
	/**
	 * With no UI layer nothing is passed and false is returned; otherwise a CloudItem labelled
	 * with resource 1634759785 and carrying the lookup URL goes to filter.matches, whose result is
	 * ignored, and true is returned.
	 */
	@Override
	public boolean attachListener(ItemFilter filter) {
		GameEngine engine=getGameState();
		StoreKeyLookup p=engine.getUiLayer();
		if (p!=null) {
			CloudItem e=new CloudItem(engine.getSocialManager());
			e.label=this.getResourceManager().fetchData(1634759785);
			e.uri=p.getUrl();
			filter.matches(e);
			return true;
		}
		return false;
	}
	/**
	 * The superclass decides first. For the first or settings button ok ends true even when busy
	 * or when openOptionsScene returned false, because it is overwritten afterwards; any other
	 * node returns false.
	 */
	@Override
	protected boolean acceptsElement(SceneNode n) {
		boolean ok=super.acceptsElement(n);
		if (!ok) {
			if (n==firstButton) {
				if (allowsInput()) {
					ok=openOptionsScene();
				}
			}
			else if (n==settingsButton) {
				if (!this.isBusy()) {
					getSceneController().attachWidget(hintItem);
				}
			}
			else {
				n.getKey2();
				return ok;
			}
			ok=true;
		}
		return ok;
	}
	/**
	 * Creates the settings item with id 28; with no hint scene its layer gets a pushScene entry
	 * for key 526, the key getAspectX uses for the hint scene.
	 */
	protected SelectableItem removeBehavior(TextBase t) {
		SelectableItem s=addEntity(28,getGameContext().createDirectionItem(1936028788),t);
		if (hintItem==null) {
			SceneBase2.pushScene(s.getLayer(),2,526,0);
		}
		return s;
	}
	protected void addSettingsButtons(ChildContainer layer,TextBase g) {
		SceneBase sc=this.getGameContext();
		PropertyBag properties=getSceneStore().getProperties();
		// Enabled: the settings button with id 28 is added and remembered. Disabled: item 29 with
		// a pushScene entry for key 549, plus the audio options, are added instead.
		if (properties.getBooleanValue("SETTINGS_SCREEN_ENABLED")) {
			layer.addChild(settingsButton=removeBehavior(g));
		}
		else {
			SceneNode s=addEntity(29,sc.createDirectionItem(1751477360),g);
			pushScene(s.getLayer(),2,549,0);
			layer.addChild(s);
			OptionsAudioHelper.showAudioOptions(this,layer,g);
		}
		SelectableItem b=sc.createItem(30,g,this);
		if (b!=null) {
			layer.addChild(b);
		}
	}
	/**
	 * With exitPending the saved level is loaded before super.setup runs; setup does not clear the
	 * flag, so later calls reload until setExitPending(false).
	 */
	@Override
	public void setup(ResourceBank b) {
		if (exitPending) {
			BaseGameScreen sc=(BaseGameScreen)getSceneStore();
			sc.loadSavedLevel();
		}
		super.setup(b);
	}
	protected void setExitPending(boolean b) {
		exitPending=b;
	}
	/**
	 * True only when this scene is starting, the controller has no pending event, this scene's
	 * enter count is exactly 1, and p exists, is idle and has an enter count of 0. Example: a
	 * promo whose getEnterCount is 1 is not offered, and neither item is offered when this scene's
	 * own count is 2.
	 */
	protected final boolean canShowItem(SceneBase2 p) {
		return (isStarting() && !getSceneController().hasPendingEvent() && getEnterCount()==1 && p!=null && p.isIdleState() && p.getEnterCount()==0);
	}

	@Override
	protected ItemList createDescriptor() {
		return new ItemList(4);
	}
	@Override
	protected void onEvent(int flags) {
		super.onEvent(flags);
		if (flags>0) {
			// first update after entering: restore the overlay state once
			if (pendingReset) {
				Renderer r=getSceneOverlay();
				if (r!=null) {
					if (pendingTouch.isAttachedAndUsable()) {
						r.applyStateTo(0,pendingTouch.getHandle(),pendingTouch);
					}
					// A handle that is attached but not usable gets neither call.
					if (!pendingTouch.isAttached()) {
						r.applyStateListened(0,-1,2,true,null,pendingTouch);
					}
				}
				pendingReset=false;
			}
			if (canShowItem(promoItem)) {
				this.getSceneController().attachWidget(promoItem);
			}
			if ((this.getElapsed()>=1000) && canShowItem(bonusItem)) {
				getSceneController().attachWidget(bonusItem);
			}
		}
	}
	protected SceneBase2 getAspectX() {
		return createChild(526,0,new Style());
	}
	@Override
	public void onEnter() {
		super.onEnter();
		GameEngine e=getGameState();
		AppTracker at=e.getAnalytics();
		if (at!=null && at.isOverLimit()) {
			at.resetCount();
		}
		getSceneController().resetTransition();
		pendingReset=true;
	}
	protected SceneBase2 createBonusItem() {
		return null;
	}
	/**
	 * Returns false and does nothing while busy. Trace with x=542, y=0: with NUM_GAME_MODES of 2
	 * the event is ScreenEvent(2, ScreenConfig(0x237, 0, style)), where style wraps ScreenEvent(1,
	 * ScreenConfig(542, 0)); with 1 mode it is ScreenEvent(2, ScreenConfig(542, 0, null)).
	 */
	protected boolean openOptionsScene() {
		boolean ok=false;
		AppScreen sc=getSceneController();
		if (!isBusy()) {
			int s=x,sy=y,v=0;
			Style style=null;
			BaseGameScreen g=(BaseGameScreen)getSceneStore();
			int n=g.getController().getCache().getIntValue("NUM_GAME_MODES");
			// with several game modes the mode choice screen is shown first
			if (n>1) {
				ScreenEvent e=new ScreenEvent(1,new ScreenConfig(s,sy));
				style=new Style().setStyle(e);
				s=0x237;
			}
			else {
				v=sy;
			}
			ScreenEvent ev=new ScreenEvent(2,new ScreenConfig(s,v,style));
			sc.setLayer(ev);
			ok=true;
		}
		return ok;
	}
	protected boolean hasVisiblePromo() {
		return (canShowItem(promoItem) || canShowItem(bonusItem));
	}
	protected boolean isBusy() {
		return (getSceneController().hasPendingEvent() || hasVisiblePromo());
	}
}
