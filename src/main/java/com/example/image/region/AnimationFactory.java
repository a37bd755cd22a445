package com.example.image.region;

import com.core.util.Supplier;

/**
 * Supplies new AnimationData instances to readChildList.
 */
class AnimationFactory implements Supplier {
	@Override
	public Object get() {
		return new AnimationData();
	}
}
