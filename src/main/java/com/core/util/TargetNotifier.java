/*
 * Calls onValue with the same code on each IntTarget in the list, in list order.
 */
package com.core.util;

import com.util.array.ObjectList;

public class TargetNotifier
{
	public static void notifyTargets(ObjectList targets, int type)
	{
		int sc = targets.size();

		for (int a = 0; a < sc; a++)
		{
			// Every element must be an IntTarget, or this cast throws.
			IntTarget target = (IntTarget) targets.get(a);

			target.onValue(type);
		}
	}
}
