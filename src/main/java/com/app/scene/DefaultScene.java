/*
 * Configures an overlay scene only in its constructor, with fixed slot values, type ids and alpha;
 * onEnter just defers to the superclass.
 */
package com.app.scene;

import com.b.e.scene2.Style;

public class DefaultScene extends SceneOverlayController {
	public DefaultScene(SplashScene parent, int type, int style, Style data) {
		super(parent, type, style, data);
		this.setSlotValue(3, 114698);
		this.setSlotValue(2, 256);
		this.resetOpener();
		this.setTypeIds(515, 0, true);
		this.setAlpha(136);
	}
	
	@Override
	protected void onEnter() {
		super.onEnter();
	}
}
