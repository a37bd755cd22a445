/*
 * Builds a settings-style list scene made of two rows. Row 0 holds audio options, a button group,
 * subtype buttons and a rate-app link. Row 1 holds a store link, social sign-in buttons, an
 * optional locale entry and a locale button. The constructor merges a pair mask and may create one
 * child scene per social slot plus a locale child. acceptsElement later routes presses of key 508
 * to those children. Most of the static helpers check several feature switches in turn and
 * silently add nothing when any check fails.
 */
package com.app.scene;

import com.b.e.mediation.AdCache;
import com.app.core.pairs.PairSet;
import com.b.e.props.PropertyBag;
import com.b.e.engine.GameEngine;
import com.b.e.engine.StoreKeyLookup;
import com.b.e.c.game.OptionsAudioHelper;
import com.app.core.pairs.PairSet;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.social.SocialButtonBase;
import com.b.e.social.SocialManager;
import com.b.e.tag.StringTable;
import com.b.e.n.text.TextBase;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.b.e.scene2.TargetQuery;

public class ShareMenuScene extends AbstractListScene {
	/**
	 * These seven fixed pairs are copied into a fresh set by buildButtonMask, so each scene's
	 * merged mask starts from them.
	 */
	private static final PairSet buttonMask = new PairSet(new int[]{
			508,19,
			508,32,
			508,13,
			508,14,
			508,35,
			508,67,
			508,69
	});
	private SceneBase2 localeButton;
	private boolean socialEnabled;
	
	/**
	 * When flag is true, one child scene is added per social slot that defines a settings subtype;
	 * those children are what acceptsElement later opens.
	 */
	public ShareMenuScene(SplashScene parent, int type, int style, Style data, boolean flag) {
		super(parent, type, style, data);
		this.socialEnabled = flag;
		GameEngine engine = this.getGameState();
		this.mergeSlotData(0, buildButtonMask(engine));
		if (flag) {
			SocialManager socialManager = engine.getSocialManager();
			int count = socialManager.getSlotCount();
			for (int j = 0; j < count; ++j) {
				SocialButtonBase button = socialManager.getSlot(j);
				if (button.getConfig().getIntValue("BUTTON_SUBTYPE_SETTINGS") != -1) {
					this.createChild(527, 0, Style.of(button));
				}
			}
		}
		AdCache adCache = engine.getSoundManager();
		// localeButton stays null unless the sound manager exists and allows it; addOptionalButton
		// and acceptsElement depend on that.
		if (adCache != null && adCache.isAllowedSmall()) {
			this.localeButton = this.createChild(561, 1, new Style());
		}
	}
	
	/**
	 * Adds drawable 82 only when the locale child exists; acceptsElement matches value 82 to open
	 * that child.
	 */
	public static void addOptionalButton(ShareMenuScene scene, ChildContainer container) {
		if (scene.localeButton != null) {
			container.addChild(scene.createDrawable(82));
		}
	}
	
	/**
	 * Requires three things in order: the RATE_APP_BUTTON_ENABLED config, bit 16 of
	 * EXTERNAL_LINKS_ENABLED, and a store lookup returning a non-null label. The label becomes the
	 * query label of entity 13.
	 */
	protected static void addRateAppButton(SceneOverlayController overlay, ChildContainer container) {
		SceneBase context = overlay.getGameContext();
		GameEngine engine = context.getContext();
		if(engine.getConfig().getBooleanValue("RATE_APP_BUTTON_ENABLED")) {
			if(engine.getGame().getProperties().testFlag("EXTERNAL_LINKS_ENABLED", 16)) {
				StoreKeyLookup storeLookup = engine.getUiLayer();
				if(storeLookup != null) {
					String label = storeLookup.getLabelText();
					if(label != null) {
						TargetQuery query = new TargetQuery(context.createDirectionItem(1918989413));
						query.label = label;
						SceneNode node = overlay.addEntity(13, query);
						container.addChild(node);
					}
				}
			}
		}
	}
	
	/**
	 * A missing slot, or a slot whose createButton returns null, adds nothing. When overlay is
	 * null the selection clearing and applyTo steps are skipped, but the item is still added.
	 */
	private static void addSocialButton(SceneOverlayController overlay, ChildContainer container, SocialManager socialManager, String name, boolean flag) {
		SelectableItem item;
		SocialButtonBase socialButton = socialManager.findSlot(name);
		if (socialButton != null) {
			item = socialButton.createButton(overlay, flag);
		}
		else {
			item = null;
		}
		if(item == null) {
			return;
		}
		if(overlay != null) {
			// The selection is cleared only when the item's value equals the slot's settings
			// subtype.
			boolean isSettingsButton = item.getValue() == socialButton.getConfig().getIntValue("BUTTON_SUBTYPE_SETTINGS");
			if(isSettingsButton) {
				item.getLayer().clearSelection();
			}

			item.applyTo(overlay);
		}

		container.addChild(item);
	}
	
	/**
	 * Adds entity 32 and pushes scene 545 onto that entity's layer, so the button opens that
	 * scene.
	 */
	protected static void addButtonGroup(SceneOverlayController overlay, ChildContainer container, GameEngine engine, TextBase font) {
		SceneBase display = engine.getDisplayElement();
		SceneNode node = overlay.addEntity(32, display.createDirectionItem(1633841013), font);
		pushScene(node.getLayer(), 2, 545, 0);
		container.addChild(node);
	}
	
	/**
	 * Adds the buttons in a fixed order: FACEBOOK, GOOGLE, APPLE, AMAZON, then TWITTER. GOOGLE,
	 * APPLE and AMAZON depend only on their slots existing. flag is passed through to each slot's
	 * createButton.
	 */
	protected static void addSocialButtons(SceneOverlayController overlay, ChildContainer container, boolean flag) {
		GameEngine engine = overlay.getGameContext().getContext();
		PropertyBag properties = engine.getGame().getProperties();
		boolean linksEnabled = properties.testFlag("EXTERNAL_LINKS_ENABLED", 2);
		if(linksEnabled) {
			SocialManager socialManager = engine.getSocialManager();
			// Bit 0x40 enables the Facebook button, bit 0x80 the Twitter button
			int buttonFlags = properties.getIntValue("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");
			int facebookBit = buttonFlags & 0x40;
			boolean showTwitter = true;
			if(facebookBit != 0) {
				ShareMenuScene.addSocialButton(overlay, container, socialManager, "FACEBOOK", flag);
			}

			ShareMenuScene.addSocialButton(overlay, container, socialManager, "GOOGLE", flag);
			ShareMenuScene.addSocialButton(overlay, container, socialManager, "APPLE", flag);
			ShareMenuScene.addSocialButton(overlay, container, socialManager, "AMAZON", flag);
			if((buttonFlags & 0x80) == 0) {
				showTwitter = false;
			}

			if(!showTwitter) {
				return;
			}

			ShareMenuScene.addSocialButton(overlay, container, socialManager, "TWITTER", flag);
		}
	}
	
	/**
	 * Shown only when the command pipeline holds more than one entry and LOCALE_CHANGE_ENABLED is
	 * true; a pipeline size of 0 or 1 hides it.
	 */
	public static void addLocaleButton(SceneBase2 scene, ChildContainer container) {
		GameEngine engine = scene.getGameState();
		boolean show = true;
		if(engine.getCommandPipeline().size() <= 1 || !engine.getGame().getProperties().getBooleanValue("LOCALE_CHANGE_ENABLED")) {
			show = false;
		}
		if(!show) {
			return;
		}
		SceneNode node = scene.createDrawable(35);
		container.addChild(node);
	}
	
	/**
	 * Returns a new set each call: the fixed pairs above plus the ButtonGroupScene pairs for the
	 * current social slots.
	 */
	private static PairSet buildButtonMask(GameEngine engine) {
		PairSet mask = new PairSet(16, 32);
		mask.addAll((PairSet) ShareMenuScene.buttonMask);
		ButtonGroupScene.fillButtonMask(mask, engine);
		return mask;
	}
	
	public static void addStoreLinkButton(SceneOverlayController overlay, ChildContainer container) {
		SceneBase context = overlay.getGameContext();
		GameEngine engine = context.getContext();
		PropertyBag properties = engine.getGame().getProperties();
		// Requires bit 32 of EXTERNAL_LINKS_ENABLED, a store lookup and a non-null description.
		// The description becomes the query label of entity 14.
		boolean linksEnabled = properties.testFlag("EXTERNAL_LINKS_ENABLED", 32);
		if(!linksEnabled) {
			return;
		}
		StoreKeyLookup storeLookup = engine.getUiLayer();
		if(storeLookup == null) {
			return;
		}
		String description = storeLookup.getDescription();
		if(description == null) {
			return;
		}
		TargetQuery query = new TargetQuery(context.createDirectionItem(1836020327));
		query.label = description;
		SceneNode node = overlay.addEntity(14, query);
		container.addChild(node);
	}
	
	@Override
	protected Animator createListAnimator(GameEngine engine) {
		SceneBase display = engine.getDisplayElement();
		StringTable strings = display.getStringTable();
		Animator root = super.createListAnimator(engine);
		// The title is resolved by name through the display's string table rather than by a
		// direction item id.
		this.setTitle(display.createNamedItem(strings.getDescription(1936028788)));
		return root;
	}
	
	@Override
	protected boolean addRow(int which, ChildContainer container, TextBase font) {
		GameEngine engine = this.getGameState();
		boolean result = true;
		if(which != 0) {
			if(which == 1) {
				// Row 1 returns false; every other row value returns true, and only row 0 adds
				// anything else.
				ShareMenuScene.addStoreLinkButton(this, container);
				ShareMenuScene.addSocialButtons(this, container, this.isSocialEnabled());
				ShareMenuScene.addOptionalButton(this, container);
				ShareMenuScene.addLocaleButton(this, container);
				result = false;
			}
		}
		else {
			// Row 0 passes the flags unmasked, unlike ButtonGroupScene. Subtype buttons appear
			// here only when social is disabled, and bit 0x40 can then add the Facebook button.
			OptionsAudioHelper.showAudioOptions(this, container, null);
			ShareMenuScene.addButtonGroup(this, container, engine, font);
			if(!this.isSocialEnabled()) {
				int buttonFlags = engine.getGame().getProperties().getIntValue("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");
				ButtonGroupScene.addSubtypeButtons(this, container, font, buttonFlags);
			}

			ShareMenuScene.addRateAppButton(this, container);
		}

		return result;
	}
	
	@Override
	protected boolean acceptsElement(SceneNode node) {
		// The superclass gets the first chance; only unhandled nodes with key 508 are examined
		// here.
		boolean handled = super.acceptsElement(node);
		if(!handled && node.getKey() == 508) {
			if(node.getValue() == 82) {
				// A locale child that is already starting or running is not attached again, but
				// the press still counts as handled.
				if(!this.localeButton.isStartingOrRunning()) {
					this.getSceneController().attachWidget(this.localeButton);
				}

				handled = true;
			}
			else {
				// Opens the child scene that belongs to the pressed social settings button
				SocialManager socialManager = this.getGameState().getSocialManager();
				int count = socialManager.getSlotCount();
				// Both loops stop as soon as a child is attached, so at most one child opens per
				// press. A slot with no matching ButtonGroupScene child leaves the press
				// unhandled.
				for(int i = 0; i < count && !handled; ++i) {
					SocialButtonBase button = socialManager.getSlot(i);
					if(node.getValue() == button.getConfig().getIntValue("BUTTON_SUBTYPE_SETTINGS")) {
						int childCount = this.getChildCount2();
						for(int j = 0; j < childCount && !handled; ++j) {
							SceneBase2 child = this.getChildScene(j);
							if(child instanceof ButtonGroupScene && ((ButtonGroupScene)child).getButton() == button) {
								this.getSceneController().attachWidget(child);
								handled = true;
							}
						}
					}
				}
			}
		}

		return handled;
	}
	
	protected final boolean isSocialEnabled() {
		return this.socialEnabled;
	}
}
