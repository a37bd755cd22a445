/*
 * Modifier that ShapeTable creates for each shape entry of a binding.
 */
package com.b.e.modifier.shape;

import com.b.e.modifier.Modifier;

public class ShapeModifier extends Modifier
{
	public ShapeModifier(ShapeBinding binding, String name, String[] locales)
	{	super(binding, name, locales); }
}
