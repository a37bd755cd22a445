/*
 * Shows the advert privacy dialog. It has a heading, two descriptive rows, a line listing the
 * sound manager's module names, and two choice entries with ids 80 and 81. Selecting one stores it
 * as the AdvertPrivacyStatus setting. getDefaultChild checks whether the primary font has flag
 * 4096 and uses that to choose between shared style nodes and styles sized from the base size, and
 * between placing the entries inline or in a container row. acceptsElement writes the chosen
 * status and restarts the scene. setPersonalized makes later-created items disabled, and
 * targetSlot decides which style the entries use.
 */
package com.app.scene;

import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.FontManager;
import com.b.e.n.text.TextBase;
import com.app.core.pairs.PairSet;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.app.engine.scene.layout.Container;
import com.b.e.tag.StringTable;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.RangeSequence;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.Animator;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;

public class AdvertPrivacyScene extends SceneOverlayController
{
	/**
	 * These pairs are merged into slot 0 by the constructor, using the same entry ids 80 and 81
	 * that are added as choices.
	 */
	private static final PairSet DEFAULT_IDS = new PairSet(new int[] {508, 80, 508, 81});

	private boolean personalized;
	/**
	 * The value 589505315 means no explicit slot. In that case getIconStyle uses the secondary
	 * text style in full screen, or style node 8 otherwise.
	 */
	private int targetSlot = 589505315;

	public AdvertPrivacyScene(SplashScene main,
		int type, int option, Style meta)
	{
		super(main, type, option, meta);

		// Bits (3, 4) are set here only when option is 0; setPersonalized sets the same bits.
		if(option == 0)
		{
			setBits(3, 4);
		}

		configureCoverageBox("sceneOverlayBBoxLarge");
		mergeSlotData(0, DEFAULT_IDS);
	}

	/**
	 * An expanded dialog covers the whole screen (no overlay box, so isFullScreen holds); folded
	 * back, it takes the medium overlay box again.
	 */
	public void setExpanded(boolean expanded)
	{
		if(expanded)
		{
			setBounds(null, getViewIndex());
		}
		else
		{
			configureMediumBox();
		}
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		SceneBase game = getGameContext();
		Animator menu = obtainOverlayMenu();

		FloatAction root = (FloatAction) game.createTyped(505);
		FontManager fonts = game.getHandler();
		TextBase primaryStyle = getPrimaryTextStyle();
		TextBase detailStyle = getSecondaryTextStyle();
		TextEntity entity;
		RangeSequence req;
		float height;
		// The three sizes are fractions of the base size. For example, a base size of 100 gives 4
		// for the title, 5 for the info row and 3 for the note.
		float mean = game.getBaseSizeOf(1);
		float expand = .04F * mean;
		float localeSize = .05F * mean;
		float localeInfo = mean * .03F;
		boolean stretchy = primaryStyle.getFont().hasFlag(4096);
		TextBase titleStyle;
		TextBase infoStyle;
		TextBase noteStyle;

		if(stretchy)
		{
			titleStyle = game.getNode(4);
			infoStyle = game.getNode(4);
			noteStyle = game.getNode(4);
		}
		else
		{
			// Each style takes a colour that the font manager looks up by a font's ascent, plus
			// one of the derived sizes. The title and note use the detail font, and the info row
			// uses the primary font.
			titleStyle = game.createSlot(fonts.getColor(detailStyle.getFont().getAscent()), -4, expand);
			infoStyle = game.createSlot(fonts.getColor(primaryStyle.getFont().getAscent()), -4, localeSize);
			noteStyle = game.createSlot(fonts.getColor(detailStyle.getFont().getAscent()), -4, localeInfo);
		}

		// All three styles are laid out before any row uses them, in both branches.
		titleStyle.ensureLayout();
		infoStyle.ensureLayout();
		noteStyle.ensureLayout();

		req = game.createDirectionItem(1633972340);
		// The spacing value is half of the detail style's base height. For example, 30 gives 15.
		// It is applied after the heading and after the language line.
		height = detailStyle.getBaseHeight() / 2.0F;

		// When bit 8 of flag set 3 is set, the heading goes to the overlay alignment and the menu
		// repeats 3. Otherwise it becomes an inline row followed by the spacing.
		if(testFlags(3, 8))
		{
			setOverlayAlignment(req, false);
			menu.setRepeat(3);
		}
		else
		{
			entity = game.getTextNode();
			entity.setTextAndFont(req, primaryStyle);
			root.bind(entity);

			root.setValue(height);
		}

		entity = game.getTextNode();
		entity.setTextAndFont(game.createDirectionItem(1633972324), titleStyle);
		root.bind(entity);

		entity = game.getTextNode();
		entity.setTextAndFont(game.createDirectionItem(1633972337), infoStyle);
		root.bind(entity);

		StringTable table = getResourceManager();
		String language = table.getDescription(1633972333);
		// If this is null, the language text stays as looked up. Otherwise the names are joined
		// with ", " (for example "en, fr"), formatted into a second string, and appended after a
		// space.
		final String[] locales = getGameState().getSoundManager().moduleNames();

		if(locales != null)
		{
			language = StringUtils.concatSpaced(language,
				StringUtils.format(table.getDescription(1633972336),
					(Object) StringUtils.join(locales, ", ")));
		}

		entity = game.getTextNode();
		entity.setTextAndFont(game.createNamedItem(language), noteStyle);
		root.bind(entity);

		root.setValue(height);

		TextBase iconStyle = getIconStyle();

		// stretchy fonts leave no room for a separate icon row
		if(stretchy)
		{
			root.bind(addEntity(80, null, iconStyle));
			root.bind(addEntity(81, null, iconStyle));
		}
		else
		{
			// This container holds both choice entries through addIcons, with its bool at index 2
			// set.
			Container layer = (Container) game.createTyped(23);
			layer.setLimits(0, 1.7014117E38F, 9);
			layer.setBoolAt(2, true);
			addIcons(layer, iconStyle, 0);
			root.addChild(layer);
		}

		createLayerFor(menu);
		menu.setBase(root);
		// The extra node of the menu is grouped under the same root.
		menu.getExtra().setParentGroup(root);
		return menu;
	}

	@Override
	protected SelectableItem createSelectableItem(int option, Sequence current)
	{
		SelectableItem item = super.createSelectableItem(option, current);

		// The flag is read as each item is created, so setPersonalized only affects items created
		// after it is called.
		if(personalized)
		{
			item.disable();
		}

		return item;
	}

	protected void addIcons(ChildContainer layer,
		TextBase iconStyle, int flags)
	{
		layer.addChild(addEntity(80, null, iconStyle));
		layer.addChild(addEntity(81, null, iconStyle));
	}

	@Override
	protected boolean acceptsElement(SceneNode screen)
	{
		boolean option = super.acceptsElement(screen);

		// This only runs for elements the superclass did not accept. Key 1633972334 stores the
		// non-personalized status and 1633972345 the personalized one; any other key leaves the
		// result false. A stored choice makes the element accepted and restarts the scene.
		if(option == false)
		{
			boolean state = true;

			switch(screen.getKey2())
			{
				case 1633972334:
					getSceneStore().getState().getStore().putObject("AdvertPrivacyStatus",
						(Object) "PrivacyStatusNonPersonalized");

					break;

				case 1633972345:
					getSceneStore().getState().getStore().putObject("AdvertPrivacyStatus",
						(Object) "PrivacyStatusPersonalized");

					break;

				default:
					state = false;
			}

			if(state)
			{
				option = true;

				restart();
			}
		}

		return option;
	}

	/**
	 * Besides recording the flag, this sets the same bits (3, 4) that the constructor sets for
	 * option 0.
	 */
	public void setPersonalized(boolean personalized)
	{
		this.personalized = personalized;
		setBits(3, 4);
	}

	public void setTargetSlot(int slot)
	{
		this.targetSlot = slot;
	}

	/**
	 * When targetSlot has been set by setTargetSlot, that index is used directly as the style
	 * node. The sentinel value falls back as described for the field.
	 */
	protected TextBase getIconStyle()
	{
		int index = targetSlot;

		if(index == 589505315)
		{
			if(isFullScreen())
			{
				return getSecondaryTextStyle();
			}
			else
			{
				index = 8;
			}
		}

		return getGameContext().getNode(index);
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();
	}
}
