/*
 * Swappable list of Entity items; swap exchanges two slots of items so a sorter can reorder them.
 */
package com.app.entity;

import com.engine.core.sort.Swappable;

public abstract class EntityList implements Swappable {

	protected Entity[] items;

	@Override
	public void swap(int index, int i) {
		Entity swap = this.items[index];
		this.items[index] = this.items[i];
		this.items[i] = swap;
	}
}
