/*
 * getDefaultChild builds the overlay: it obtains an overlay menu, makes the container through
 * createPanel, adds one node per entry through createEntry, then creates the menu's layer and sets
 * the container as its base. Subclasses override createPanel or createEntry to change the
 * container or the per-entry node, while the static createText and createFields helpers let other
 * views build the same text nodes.
 */
package com.app.engine.view.list;

import com.app.engine.scene.layout.Container;
import com.app.scene.SceneOverlayController;
import com.app.scene.SplashScene;
import com.b.e.n.text.TextBase;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.text.sequence.Sequence;
import com.zaldarel.draw.TextEntity;

/**
 * Overlay (kind 575) that shows its model's entries one under another, along the default list
 * direction, each in the scene's secondary text style.
 */
public class ListView extends SceneOverlayController
{
	protected final ListModel model;

	public ListView(SplashScene scene, int type, int subtype, ListModel model)
	{
		super(scene, type, subtype, model);
		this.model = model;
	}

	@Override
	protected SceneNode getDefaultChild()
	{
		Animator menu = obtainOverlayMenu();
		SceneNode panel = createPanel();

		// Entries go in model order, so child positions match entry indices; an empty model leaves
		// the container empty.
		for(int i = 0; i < model.size(); i++)
		{
			panel.addChild(createEntry(model.getEntry(i)));
		}

		createLayerFor(menu);
		menu.setBase(panel);
		return menu;
	}

	/**
	 * The node the entries are added to.
	 */
	protected SceneNode createPanel()
	{
		return getGameContext().createDefaultItem();
	}

	protected SceneNode createEntry(Object entry)
	{
		// A Sequence[] entry would fail this cast, so record entries need an override of
		// createEntry.
		return createText(getGameContext(), (Sequence) entry, getSecondaryTextStyle());
	}

	public static TextEntity createText(SceneBase scene, Sequence text, TextBase style)
	{
		TextEntity label = scene.getTextNode();
		// Each label is filled with its text and style in one call, so callers get it ready to
		// add.
		label.setTextFontAndWidth(text, style, 36);
		return label;
	}

	/**
	 * One record: its fields side by side (axis 0) or stacked (axis 1), with the list element gap
	 * between them.
	 */
	public static SceneNode createFields(SceneBase scene, Sequence[] fields, int axis, TextBase style)
	{
		Container record = (Container) scene.createTyped(23);
		record.setLayout(axis, scene.scaledMetric("listElementGapIdeal", axis), 36);

		// Fields are added in array order; an empty array yields an empty container.
		for(int i = 0; i < fields.length; i++)
		{
			record.addChild(createText(scene, fields[i], style));
		}

		return record;
	}
}
