package com.app.engine.render;

/**
 * Supplies a renderer.
 */
public interface RendererProvider {

	/**
	 * Returns the renderer this provider supplies.
	 */
	Renderer getSprite();
}
