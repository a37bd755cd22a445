/*
 * Builds a paged widget over a list model: the paged base asks createPage for a page by index,
 * which renders that entry as secondary-style text, and getAspectX reports the entry count.
 */
package com.app.engine.view.list;

import com.app.scene.PagedWidget;
import com.app.scene.SplashScene;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.Sequence;

/**
 * View (kind 578) that shows one entry of its model at a time, with prev and next buttons that
 * run round from the last entry to the first and back.
 */
public class CarouselView extends PagedWidget
{
	protected final ListModel model;

	public CarouselView(SplashScene scene, int type, int subtype, ListModel model)
	{
		super(scene, type, subtype, model);
		this.model = model;
		// Scrolling is turned on once here, after the model field is set.
		setScrollable(true);
	}

	@Override
	protected SceneNode createPage(int index)
	{
		// Every entry must be a Sequence; a Sequence[] record entry would throw ClassCastException
		// on this cast.
		return ListView.createText(getGameContext(), (Sequence) model.getEntry(index), getSecondaryTextStyle());
	}

	@Override
	protected int getAspectX()
	{
		// The entry count; an empty model gives 0.
		return model.size();
	}
}
