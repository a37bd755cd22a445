package com.example.image.region;

import com.core.util.Supplier;

/**
 * Supplies new DrawRegionData instances to readChildList.
 */
class DrawRegionFactory implements Supplier {
	@Override
	public Object get() {
		return new DrawRegionData();
	}
}
