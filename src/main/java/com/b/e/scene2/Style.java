/*
 * Box that also keeps a ScreenEvent style. The copy constructor and copy() keep the same
 * ScreenEvent reference, orDefault turns null into a new Style, and of() stores a value in the
 * inherited value field.
 */
package com.b.e.scene2;

import com.b.e.engine.ScreenEvent;
import com.core.util.Box;

public class Style extends Box {

	private ScreenEvent style;

	public Style() {
	}

	public Style(Style src) {
		super(src);
		this.style = src.style;
	}

	public static Style orDefault(Style attr) {
		return (attr == null)? new Style(): attr;
	}

	public static Style of(Object value) {
		Style attr = new Style();
		attr.value = value;
		return attr;
	}

	public Style setStyle(ScreenEvent style) {
		this.style = style;
		return this;
	}

	public final ScreenEvent getStyle() {
		return style;
	}

	@Override
	public Object copy() {
		return new Style(this);
	}
}
