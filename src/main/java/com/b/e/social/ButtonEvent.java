package com.b.e.social;

import com.app.pool.Poolable;

/*
 * A queued event dispatched to listeners.
 */
public class ButtonEvent extends Poolable {
	/**
	 * The account that raised the event; item is the slot it concerns, or null for account-wide
	 * events.
	 */
	public SocialButtonBase slot;
	public SocialSlot item;

	@Override
	public void reset() {
		super.reset();
		slot = null;
		item = null;
	}
}
