/*
 * Builds the about panel of the overlay. getDefaultChild creates a root action and passes it to
 * addAboutText, which fills it from top to bottom with these rows: a title, a version line, a
 * message formatted from two table strings, an optional link row and a closing blank row. The root
 * then becomes the base of the overlay menu. Every string comes from the root scene's string
 * table, except the raw version, which comes from the engine properties.
 */
package com.app.scene;

import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.TextBase;
import com.b.e.props.PropertyBag;
import com.b.e.scene.SceneNode;
import com.b.e.tag.StringTable;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextSequence;
import com.b.e.scene2.Animator;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SceneObject;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.b.e.scene2.TargetQuery;

public class AboutGeneralScene extends SceneOverlayController
{

	public AboutGeneralScene(SplashScene screen,
		int option, int current, Style meta)
	{
		super(screen, option, current, meta);
		normalizeKey("SceneAboutGeneral");
	};

	static void addAboutText(SceneBase2 screen, FloatAction menu, PropertyBag engine, PropertyBag config,
		TextBase textStyle, TextBase linkStyle)
	{
		SceneBase game = (SceneBase) menu.getRoot();
		StringTable table = game.getStringTable();
		String keyTitle = table.getDescription(1634759785);
		String keyVersion = engine.getStringValue("APP_VERSION");
		// The raw APP_VERSION value is substituted into a format string from the table, so the
		// shown line is that formatted text rather than the bare version.
		keyVersion = StringUtils.format(table.getDescription(1986359923), (Object) keyVersion);
		String keyTitle1 = table.getDescription(1668903472);
		String keyTitle2 = table.getDescription(1668246896);
		String keyMessage = table.getDescription(1668315508);
		// The argument order matters: keyTitle2 fills the first placeholder and keyTitle1 the
		// second, so swapping them swaps the two strings in the message.
		keyMessage = StringUtils.formatArray(keyMessage, new Object[] {keyTitle2, keyTitle1});

		SceneNode item;
		TextEntity entity;
		// When createWith returns null, the title row is skipped entirely. A node that is not a
		// SceneObject is still bound, but it gets no title text.
		if((item = (SceneNode) game.createWith(510, 2, null)) != null)
		{
			if(item instanceof SceneObject)
			{
				((SceneObject) item).setContent(new TextSequence(keyTitle), textStyle);
			}

			menu.bind(item);
		}

		entity = game.getTextNode();
		// The leading newline puts a blank line between the title and the version.
		entity.setTextFontAndWidth(new TextSequence("\n" + keyVersion), linkStyle, 36);
		menu.bind(entity);

		entity = game.getTextNode();
		entity.setTextFontAndWidth(new TextSequence(keyMessage), linkStyle, 36);
		menu.bind(entity);

		String url = table.getDescription(1752002663);

		// The link row is only added when the lookup does not yield "#ERR#". The URL serves both
		// as the shown text and as the query label.
		if(!url.equals("#ERR#"))
		{
			TargetQuery query = new TargetQuery(new TextSequence(url), linkStyle);
			query.label = url;
			SelectableItem node = screen.addEntity(12, query);

			// When the config flag test fails, the link still appears but its layer is disabled.
			if((!config.testFlag("EXTERNAL_LINKS_ENABLED", 8)))
			{
				node.getLayer().setEnabled(false);
			}

			menu.bind(node);
		}

		// trailing blank line
		entity = game.getTextNode();
		entity.setTextFontAndWidth(Sequence.SPACE, linkStyle, 36);
		menu.bind(entity);
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		SceneBase game = getGameContext();
		Animator menu = obtainOverlayMenu();

		FloatAction root = (FloatAction) game.createTyped(505, 0);
		// The engine parameter receives the game state's config, and the config parameter receives
		// the scene store's properties, which is where EXTERNAL_LINKS_ENABLED is tested.
		addAboutText(this, root, getGameState().getConfig(), getSceneStore().getProperties(),
			game.getNode(0), game.getNode(2));

		createLayerFor(menu);
		menu.setBase(root);
		return menu;
	}
}
