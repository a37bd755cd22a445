/*
 * Style that also keeps a size number and an array of SpriteSpec items, with kind always 1. The
 * string constructor builds specs through SpriteSpec.createSpecs. Copies share the source's item
 * array.
 */
package com.b.e.scene2;

import com.b.e.engine.ScreenEvent;
import com.zaldarel.draw.SpriteSpec;

public class StyleArray extends Style {
	public final int kind;
	public final int size;

	private final SpriteSpec[] items;

	public StyleArray(int size, ScreenEvent style, SpriteSpec[] items) {
		this.kind = 1;
		setStyle(style);
		this.size = size;
		this.items = items;
	}

	public StyleArray(int size, ScreenEvent style, String[] items) {
		this(size, style, SpriteSpec.createSpecs(items));
	}

	public StyleArray(StyleArray src) {
		super(src);
		this.kind = 1;
		// size is stored separately and is not tied to items.length, which count() returns.
		this.size = src.size;
		this.items = src.items;
	}

	public StyleArray(StyleArray src, SpriteSpec[] values) {
		this(src.size, src.getStyle(), values);
	}

	/** 不用检测 */
	public final SpriteSpec getItem(int index) {
		// An index outside the array throws ArrayIndexOutOfBoundsException.
		return items[index];
	}

	public final int count() {
		return items.length;
	}

	public final SpriteSpec[] getItems() {
		return items;
	}

	@Override
	public Object copy() {
		return new StyleArray(this);
	}

	// Names other parts of the engine use for existing members.
	public final int getCount() {
		return count();
	}
}
