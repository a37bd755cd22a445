/*
 * Builds a list scene for one social button slot, whose SocialButtonBase arrives as the Style
 * value. The constructor fills a pair mask through fillButtonMask and merges it into slot 0.
 * addRow then fills two rows: subtype buttons first, then the slot's sign-in button. The static
 * helpers fillButtonMask and addSubtypeButtons are also called by ShareMenuScene, so a change to
 * them affects both scenes.
 */
package com.app.scene;

import com.app.core.pairs.PairSet;
import com.b.e.engine.GameEngine;
import com.b.e.scene.ChildContainer;
import com.app.engine.scene.layout.Container;
import com.b.e.social.SocialButtonBase;
import com.b.e.social.SocialManager;
import com.b.e.n.text.TextBase;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;

public class ButtonGroupScene extends AbstractListScene {
	public static final PairSet buttonMask;
	private final SocialButtonBase subtype;
	
	static {
		buttonMask = new PairSet(new int[]{
				508,33,
				508,34
		});
	}
	
	public ButtonGroupScene(SplashScene parent, int type, int style, Style data) {
		super(parent, type, style, data);
		// The cast requires the Style value to be a SocialButtonBase; createListAnimator and
		// addRow both read this field.
		this.subtype = (SocialButtonBase)data.value;
		PairSet mask = new PairSet(16, 32);
		ButtonGroupScene.fillButtonMask(mask, this.getGameState());
		this.mergeSlotData(0, mask);
	}
	
	/**
	 * Adds the two fixed pairs (508,33) and (508,34) first. It then adds, for each social slot,
	 * one pair per configured settings, sign-in and home subtype. A subtype of -1 means the slot
	 * does not define it, and no pair is added for it. For example, a slot with settings 40,
	 * sign-in -1 and home 41 adds (508,40) and (508,41).
	 */
	public static void fillButtonMask(PairSet mask, GameEngine engine) {
		mask.addPair(508, 33);
		mask.addPair(508, 34);
		SocialManager socialManager = engine.getSocialManager();
		int count = socialManager.getSlotCount();
		int i;
		for(i = 0; i < count; ++i) {
			SocialButtonBase button = socialManager.getSlot(i);
			int settingsSubtype = button.getConfig().getIntValue("BUTTON_SUBTYPE_SETTINGS");
			int signInSubtype = button.getConfig().getIntValue("BUTTON_SUBTYPE_SIGNIN");
			int homeSubtype = button.getConfig().getIntValue("BUTTON_SUBTYPE_HOME");
			if(settingsSubtype != -1) {
				mask.addPair(508, settingsSubtype);
			}

			if(signInSubtype != -1) {
				mask.addPair(508, signInSubtype);
			}

			if(homeSubtype == -1) {
				continue;
			}

			mask.addPair(508, homeSubtype);
		}
	}
	
	/**
	 * Adds nothing unless bit 2 of EXTERNAL_LINKS_ENABLED is set. Bit 1 of flags adds entity 33
	 * when sources exist, and bit 4 adds entity 34 when bindings exist. Bit 8 groups the two
	 * entities only if both were created, and bit 0x40 adds the FACEBOOK slot's button if that
	 * slot exists.
	 */
	public static void addSubtypeButtons(SceneBase2 overlay, ChildContainer container, TextBase font, int flags) {
		SceneBase context = overlay.getGameContext();
		GameEngine engine = context.getContext();
		boolean linksEnabled = engine.getGame().getProperties().testFlag("EXTERNAL_LINKS_ENABLED", 2);
		if(linksEnabled) {
			SocialManager socialManager = engine.getSocialManager();
			SelectableItem bindingButton = null;
			SelectableItem sourceButton;
			if((flags & 1) != 0 && socialManager.getSourceCount() > 0) {
				sourceButton = overlay.addEntity(33, null, font);
			}
			else {
				sourceButton = null;
			}

			if((flags & 4) != 0 && socialManager.getBindingCount() > 0) {
				bindingButton = overlay.addEntity(34, null, font);
			}

			// Flag 8 puts both buttons into one shared container when both exist
			if((flags & 8) != 0 && bindingButton != null && sourceButton != null) {
				int direction = context.getCache().getIntValue("listDirectionDefault");
				Container group = (Container)context.createTyped(23);
				// The group is laid out across the default list direction: a direction of 0 gives
				// 1, and any other value gives 0. The spacing is half the font size, so a 24-point
				// font gives 12.
				group.setLayout(direction == 0 ? 1 : 0, font.getFontSize() / 2.0F, 36);
				group.initChildren(2, false);
				group.addChild(sourceButton);
				group.addChild(bindingButton);
				container.addChild(group);
			}
			else {
				if(sourceButton != null) {
					container.addChild(sourceButton);
				}

				if(bindingButton != null) {
					container.addChild(bindingButton);
				}
			}

			if((flags & 0x40) != 0) {
				SocialButtonBase facebook = socialManager.findSlot("FACEBOOK");
				if(facebook != null) {
					SelectableItem facebookButton = facebook.createButton(overlay, false);
					if(facebookButton != null) {
						container.addChild(facebookButton);
					}
				}
			}
		}
	}
	
	@Override
	protected Animator createListAnimator(GameEngine engine) {
		// The title text id comes from this slot's TEXTID_TITLE config. The superclass animator is
		// built before the title is set.
		SceneBase display = engine.getDisplayElement();
		Animator root = super.createListAnimator(engine);
		this.setTitle(display.createDirectionItem(this.subtype.getConfig().getIntValue("TEXTID_TITLE")));
		return root;
	}
	
	@Override
	protected boolean addRow(int which, ChildContainer container, TextBase font) {
		GameEngine engine = this.getGameState();
		boolean result = true;
		// Any row other than 0 and 1 adds nothing and returns true; only row 1 returns false.
		if(which != 0) {
			if(which == 1) {
				SelectableItem signInButton = this.subtype.createSignInButton(this);
				if(signInButton != null) {
					container.addChild(signInButton);
				}

				result = false;
			}
		}
		else {
			int buttonFlags = engine.getGame().getProperties().getIntValue("SETTINGS_SOCIALCLIENT_BUTTON_FLAGS");
			// Masking with 61 keeps bits 1, 4, 8, 16 and 32 and clears bit 0x40. The Facebook
			// button is therefore never added from this scene, even when ShareMenuScene would add
			// it from the same property.
			ButtonGroupScene.addSubtypeButtons(this, container, font, buttonFlags & 61);
		}

		return result;
	}
	
	public final SocialButtonBase getButton() {
		return this.subtype;
	}
}
