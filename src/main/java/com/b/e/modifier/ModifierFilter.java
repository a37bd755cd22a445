/*
 * Filter accepting only Named objects whose getName returns a non-null name.
 */
package com.b.e.modifier;

import com.core.util.Filter;

public class ModifierFilter extends Filter
{
	@Override
	public boolean accepts(Object object)
	{
		String name=(object instanceof Named)?((Named)object).getName():null;

		return name!=null;
	}
}
