package com.example.image.region;

import com.core.util.Supplier;

/**
 * Supplies new AnimationData instances to readList.
 */
class AnimationFactory implements Supplier {
	@Override
	public Object get() {
		return new AnimationData();
	}
}
