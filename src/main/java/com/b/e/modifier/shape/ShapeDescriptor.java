/*
 * Modifier descriptor adding a level, used as shape flags, and scene data whose presence hasData
 * reports.
 */
package com.b.e.modifier.shape;

import com.b.e.modifier.ModifierDescriptor;
import com.b.e.scene.Scene;

public class ShapeDescriptor extends ModifierDescriptor
{
	public int level;
	public Scene data;

	@Override
	public boolean hasData()
	{	return data!=null; }
}
