/*
 * Builds on Pair's zone and key by adding the creating EntityLayer, a text label and an optional
 * target. Construction sets the private flags int to a fixed constant, which getKey2 returns and
 * which applyLabel or setFlags replace. Other flag bits go through addFlags2 and hasAnyFlag.
 * dispose runs the onRelease hook, disposes the target if it is Disposable, then adds bit 4.
 */
package com.app.entity;

import com.b.e.tag.Keyed;
import com.b.e.tag.Localized;
import com.b.e.tag.TagUtils;
import com.app.core.pairs.Pair;
import com.core.util.Copyable;
import com.core.util.Disposable;
import com.core.util.IntTarget;

/**
 * Named, keyed object created by an {@link EntityLayer}. It holds a label,
 * an optional target that is disposed together with it, and state flags.
 */
public class Entity
extends Pair
implements Copyable, Keyed, Localized, Disposable, IntTarget {

	private final EntityLayer shape;
	private int flags;
	private String label;
	Object target;
	private final static int STATE = 589505315;

	public Entity(final EntityLayer shape, int zone) {
		this(shape, zone, 0);
	}
	
	@Override
	public void onValue(int value) {
		// Integer events reach subclasses through the onEvent hook, which is empty by default.
		onEvent(value);
	}

	protected void onEvent(int data) {
	}

	public Entity(EntityLayer shape, int zone, int key) {
		super(zone, key);
		flags = STATE;
		this.shape = shape;
		addFlags2(3);
	}

	public void setLanguage(String delta) {
		this.label = delta;
	}

	public void markDirty(String delta) {
		// With no label set, the suffix is dropped rather than becoming the whole label.
		if (label != null) {
			setLanguage(label + delta);
		}
	}

	public Entity(final Entity original) {
		super(original);
		this.shape = original.shape;
		this.target = original.target;
		this.flags = original.flags;
		this.label = original.label;
	}

	/**
	 * Derives the key from the current label.
	 */
	public void applyLabel() {
		setFlags(TagUtils.packString(label));
	}

	public Entity(int key) {
		// Passes key as the zone and 0 as the key, with no layer.
		this(null, key, 0);
	}

	@Override
	public void dispose() {
		onRelease();
		// A target that is not Disposable stays referenced; only a Disposable target is disposed
		// and cleared.
		if (target instanceof Disposable) {
			((Disposable) target).dispose();
			target = null;
		}
		addFlags2(4);
	}

	protected void onRelease() {
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	public final int getKey2() {
		return this.flags;
	}

	public final EntityLayer getShape() {
		return shape;
	}

	/**
	 * True once {@link #dispose()} has run.
	 */
	public final boolean isActive2() {
		return hasAnyFlag(4);
	}

	@Override
	public Object copy() {
		return new Entity(this);
	}


	@Override
	public final String getLocale() {
		return label;
	}

}
