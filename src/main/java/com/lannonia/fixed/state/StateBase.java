/*
 * Abstract RenderPipeline subtype that adds nothing; it only passes the engine settings, image
 * factory, node factory and blend table to its superclass.
 */
package com.lannonia.fixed.state;

import com.b.e.engine.GameEngine;
import com.zaldarel.draw.ImageFactory;
import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.RenderPipeline;

public abstract class StateBase
	extends RenderPipeline {

	protected StateBase(GameEngine settings, ImageFactory imageFactory, NodeFactory globalState,
		int[][] blendTable) {
		super(settings, imageFactory, globalState, blendTable);
	}
}
