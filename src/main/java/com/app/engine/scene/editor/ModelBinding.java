/*
 * Base overlay controller tied to the EntityEditor taken from its NodeHolder; on each update,
 * while the editor's stack depth is zero, it switches the editor to a saved mode index.
 */
package com.app.engine.scene.editor;

import com.app.scene.SceneOverlayController;
import com.app.scene.SplashScene;

public abstract class ModelBinding extends SceneOverlayController {
	// -2 means that no index is saved.
	private int savedIndex = -2;
	private final EntityEditor model;
	public ModelBinding(SplashScene avatar, int x, int y,
		NodeHolder info) {
		super(avatar, x, y, info);
		model = info.owner;
	}
	@Override
	public void onUpdate() {
		super.onUpdate();
		EntityEditor editor = getModel();
		if (editor.getStackDepth() == 0) {
			int index = getSavedIndex();
			// -2 means nothing is saved, and a mode that already matches is left alone.
			if (index != -2 && index != editor.getCurrentMode()) {
				editor.setCurrentMode(index);
			}
		}
	}
	public void setSavedIndex(int savedIndex) {
		this.savedIndex = savedIndex;
	}
	protected final EntityEditor getModel() {
		return model;
	}
	protected int getSavedIndex() {
		return savedIndex;
	}
}
