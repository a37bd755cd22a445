/*
 * Binding that adds nothing to ModifierBinding; it passes the table, descriptor, model name and
 * flags straight through.
 */
package com.b.e.modifier.base;

import com.b.e.modifier.ModifierDescriptor;
import com.b.e.modifier.ModifierBinding;

public class DefaultModifierBinding extends ModifierBinding
{
	public DefaultModifierBinding(DefaultModifierTable table, ModifierDescriptor descriptor, String modelName, int flags9)
	{	super(table, descriptor, modelName, flags9); }
}
