/*
 * Shows a title, a body and an optional footer link stacked in a layout inside an overlay menu.
 * The content comes from the Style value in one of two forms. An int array of three string ids is
 * resolved through the resource string table; this is what createIdData and createDefaultData
 * build. A String array of title and body comes from createTextData, and leaves the footer marked
 * absent.
 */
package com.app.scene;

import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextSequence;
import com.b.e.tag.StringTable;
import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.TextBase;
import com.b.e.scene2.Animator;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;
import com.b.e.scene2.TargetQuery;

public class TitledTextScene extends SceneOverlayController {
	private final String titleText;
	private final String bodyText;
	private final String footerText;
	
	public TitledTextScene(SplashScene parent, int type, int style, Style data) {
		super(parent, type, style, data);
		Object value = data.value;
		if(value instanceof int[]) {
			StringTable strings = this.getResourceManager();
			this.titleText = strings.getDescription(((int[])value)[0]);
			this.bodyText = strings.getDescription(((int[])value)[1]);
			this.footerText = strings.getDescription(((int[])value)[2]);
		}
		else {
			// Only the first two entries of the String array are read; the constructor requires at
			// least two.
			this.titleText = ((String[])value)[0];
			this.bodyText = ((String[])value)[1];
			// "#ERR#" marks that no footer link is shown
			this.footerText = "#ERR#";
		}

		this.setLanguage("SceneTitledText");
	}
	
	public static Style createIdData(int titleId, int bodyId, int footerId) {
		return Style.of(new int[]{titleId,bodyId,footerId});
	}
	
	public static Style createTextData(String title, String body) {
		return Style.of(new String[]{title,body});
	}
	
	public static Style createDefaultData(int titleId, int bodyId) {
		// Uses a fixed footer id, so scenes built this way always take the int-array path and try
		// to show a footer link.
		return TitledTextScene.createIdData(titleId, bodyId, 589505315);
	}
	
	@Override
	protected SceneNode getDefaultChild() {
		SceneBase context = this.getGameContext();
		Animator menu = this.obtainOverlayMenu();
		FloatAction layout = ((FloatAction)context.createTyped(505, 0));
		TextBase titleFont = context.getNode(3);
		TextBase bodyFont = context.getNode(4);
		TextEntity title = context.getTextNode();
		title.setTextFontAndWidth(new TextSequence(this.titleText), titleFont, 36);
		layout.bind(title);
		SceneNode body;
		// With a footer, a newline separator is followed by entity 0, which carries the body text
		// as its item and the footer as its label. Without one, the body is shown as plain text
		// padded with blank lines.
		if(!this.footerText.equals("#ERR#")) {
			TextEntity separator = context.getTextNode();
			separator.setTextFontAndWidth(Sequence.NEWLINE, bodyFont, 36);
			layout.bind(separator);
			TargetQuery query = new TargetQuery(context.createNamedItem(this.getBodyText()));
			query.label = this.footerText;
			body = this.addEntity(0, query);
		}
		else {
			TextEntity text = context.getTextNode();
			body = text;
			text.setTextFontAndWidth(new TextSequence("\n" + this.getBodyText() + "\n\n"), bodyFont, 36);
		}

		layout.bind(body);
		// Slot 4 of the layout receives the body font; the title keeps its own font.
		layout.setValueAt(4, bodyFont);
		this.setPrimaryChild(menu);
		menu.setBase(layout);
		return menu;
	}
	
	/**
	 * createNamedItem and the plain-text branch both read the body through this method, so a
	 * subclass can change what is displayed.
	 */
	protected String getBodyText() {
		return this.bodyText;
	}
}
