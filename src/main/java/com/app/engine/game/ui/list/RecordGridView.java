package com.app.engine.game.ui.list;

import com.app.engine.view.list.GridView;
import com.app.engine.view.list.ListModel;
import com.app.scene.SplashScene;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.Sequence;

/**
 * Grid view (kind 580) of records: one cell per record, its fields one under another.
 */
public class RecordGridView extends GridView
{
	public RecordGridView(SplashScene scene, int type, int subtype, ListModel model)
	{
		super(scene, type, subtype, model);
	}

	@Override
	protected SceneNode createEntry(Object entry)
	{
		return createFields(getGameContext(), (Sequence[]) entry, 1, getSecondaryTextStyle());
	}
}
