/*
 * Swaps ListView's default panel for a container laid out along axis 0, with rows as wide as the
 * rounded-up square root of the entry count; ListView then adds the entries to it.
 */
package com.app.engine.view.list;

import com.app.engine.scene.layout.Container;
import com.app.scene.SplashScene;
import com.b.e.scene.SceneNode;

/**
 * List view (kind 576) that shows its entries in a grid: rows of as many entries as the square
 * root of their count, rounded up (e.g. 10 entries give rows of 4).
 */
public class GridView extends ListView
{
	public GridView(SplashScene scene, int type, int subtype, ListModel model)
	{
		super(scene, type, subtype, model);
	}

	@Override
	protected SceneNode createPanel()
	{
		Container grid = (Container) getGameContext().createTyped(23);
		grid.setLayout(0, getGameContext().scaledMetric("listElementGapIdeal", 0), 36);
		// Worked values: 0 entries give 0, 1 gives 1, 16 gives 4, 17 gives 5.
		grid.setOption((int) Math.ceil(Math.sqrt(model.size())), true);
		return grid;
	}
}
