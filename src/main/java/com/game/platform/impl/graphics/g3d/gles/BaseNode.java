/*
 * Exposes TriStripPrimitive's copy and factory constructors to subclasses, adding no state.
 */
package com.game.platform.impl.graphics.g3d.gles;

import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.TriStripPrimitive;

public class BaseNode extends TriStripPrimitive {
	
	protected BaseNode(BaseNode node) {
		super(node);
	}
	
	protected BaseNode(NodeFactory factory) {
		super(factory);
	}
	
}
