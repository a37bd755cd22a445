/*
 * Abstract base game screen that registers the CardsCommon and PopCard resources with the engine's
 * command pipeline catalog when it is constructed.
 */
package com.game.app.ui.cards;

import com.b.e.aa.cache.ResourceCatalog;
import com.b.e.engine.GameEngine;
import com.seltetix.scene.BaseGameScreen;

public abstract class CardsScreenBase extends BaseGameScreen {

	public CardsScreenBase(GameEngine engine){
		super(engine);
		ResourceCatalog catalog = engine.getCommandPipeline();
		catalog.addResource("CardsCommon");
		catalog.addResource("PopCard");
	}

}
