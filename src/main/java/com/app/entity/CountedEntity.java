/*
 * Entity with a reference count: retain increments it, and releaseRef decrements it. releaseRef
 * disposes the entity when the count reaches zero while flag 16 is set, and the key-taking
 * constructor sets that flag.
 */
package com.app.entity;

import com.app.core.memory.RefCounted;

public abstract class CountedEntity extends Entity implements RefCounted {

	private short count;
	
	protected CountedEntity(EntityLayer shape, int zone) {
		this(shape, zone,0);
	}
	
	@Override
	public int retain() {
		return ++this.count;
	}

	@Override
	public int releaseRef() {
		// Releasing at zero drives the count to -1 without disposing, because only an exact zero
		// triggers dispose.
		this.count--;
		if (this.count == 0 && hasAnyFlag(16)) {
			dispose();
		}
		return this.count;
	}

	protected CountedEntity(EntityLayer shape, int zone, int key) {
		super(shape, zone, key);
		addFlags2(16);
	}

	protected CountedEntity(final CountedEntity original) {
		super(original);
		// The copy starts with no references, even if the original has some.
		this.count = 0;
	}

	public final int getCount() {
		return this.count;
	}
}
