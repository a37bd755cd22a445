package com.b.e.social;

public interface SocialEntity extends Activatable {
	/**
	 * Decides whether this entity is included by countMatching for the given flags.
	 */
	boolean matches(ItemList filter);

	void applyItem(CloudItem cloudItem);
}
