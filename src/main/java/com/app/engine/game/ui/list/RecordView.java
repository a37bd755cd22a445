package com.app.engine.game.ui.list;

import com.app.engine.view.list.CarouselView;
import com.app.engine.view.list.ListModel;
import com.app.engine.view.list.ListView;
import com.app.scene.SplashScene;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.Sequence;

/**
 * View (kind 577) that shows one record of its model at a time, its fields one under another;
 * prev and next stop at the first and last record.
 */
public class RecordView extends CarouselView
{
	public RecordView(SplashScene scene, int type, int subtype, ListModel model)
	{
		super(scene, type, subtype, model);
		setScrollable(false);
	}

	@Override
	protected SceneNode createPage(int index)
	{
		return ListView.createFields(getGameContext(), (Sequence[]) model.getEntry(index), 1, getSecondaryTextStyle());
	}
}
