/*
 * Shape binding for descriptors with scene data: flags 2, a jpg extension, and bank data kept
 * unchanged instead of built into shapes.
 */
package com.b.e.modifier.shape;

import com.b.e.modifier.ModifierDescriptor;

public class ImageShapeBinding extends ShapeBinding
{
	public ImageShapeBinding(ShapeTable table, ModifierDescriptor descriptor, String modelName)
	{
		super(table, descriptor, modelName, 2);

		setExtension("jpg");
	}

	@Override
	protected Object computeValue(Object data)
	{ return data; }
}
