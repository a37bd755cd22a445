/*
 * Descriptor with sub names and a scale; hasData returns false here.
 */
package com.b.e.modifier;

import com.b.e.aa.table.Descriptor;

public class ModifierDescriptor extends Descriptor
{
	public String[] subNames;
	public float scale;

	public boolean hasData()
	{	return false; }
}
