/*
 * Lets sameComponent fetch the AbstractComponent of two holders so it can compare them.
 */
package com.b.e.n.scene;

public abstract interface HasComponent 
{
	public abstract AbstractComponent getComponent();
}
