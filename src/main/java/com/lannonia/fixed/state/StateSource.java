/*
 * Node factory that builds one LightState (type 409) and one StencilState (type 410) when it is
 * constructed and exposes them; EffectState and StateUpdater treat these as the default states.
 */
package com.lannonia.fixed.state;

import com.b.e.engine.GameEngine;
import com.b.e.n.scene.NodeFactory;

public abstract class StateSource extends NodeFactory {
	protected final LightState light;
	protected final StencilState stencil;

	protected StateSource(GameEngine settings) {
		super(settings);
		light = (LightState)createTyped(409);
		stencil = (StencilState)createTyped(410);
	}

	public final LightState getLight() { return light; }

	public final StencilState getStencil() { return stencil; }
}
