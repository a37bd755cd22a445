/*
 * Abstract ObjectFactory bound to a GameEngine; Entity instances store one as their shape.
 */
package com.app.entity;

import com.b.e.engine.GameEngine;
import com.core.util.ObjectFactory;

public abstract class EntityLayer extends ObjectFactory {
	
	public EntityLayer(GameEngine engine) {
		super(engine);
	}
}
