package com.b.e.q.scene2;

import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Shape;
import com.b.e.tag.Localized;
import com.core.util.Copyable;

/**
 * A named source of child shapes with a root bounding box.
 */
public abstract class Named implements Localized, Copyable {
	private String name;

	/**
	 * Index n is expected in the range from 0 to childCount() minus 1.
	 */
	public abstract Shape childAt(int n);
	public abstract int childCount();
	public abstract BoundingBox getRoot();

	@Override
	public final String getLocale() {
		// The locale reported is the stored name field.
		return name;
	}
}
