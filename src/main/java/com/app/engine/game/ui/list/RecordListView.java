package com.app.engine.game.ui.list;

import com.app.engine.view.list.ListModel;
import com.app.engine.view.list.ListView;
import com.app.scene.SplashScene;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.Sequence;

/**
 * List view (kind 579) of records: one line per record, its fields side by side.
 */
public class RecordListView extends ListView
{
	public RecordListView(SplashScene scene, int type, int subtype, ListModel model)
	{
		super(scene, type, subtype, model);
	}

	@Override
	protected SceneNode createEntry(Object entry)
	{
		return createFields(getGameContext(), (Sequence[]) entry, 0, getSecondaryTextStyle());
	}
}
