/*
 * Modifier table whose bindings are DefaultModifierBinding instances, each given the table's
 * current index as its flags value.
 */
package com.b.e.modifier.base;

import com.b.e.modifier.ModifierBinding;
import com.b.e.modifier.ModifierDescriptor;
import com.b.e.modifier.ModifierTable;

public abstract class DefaultModifierTable extends ModifierTable
{
	@Override
	protected ModifierBinding createBinding(ModifierDescriptor descriptor, String modelName)
    { return new DefaultModifierBinding(this, descriptor, modelName, getIndex()); }
}
