package com.core.util;

import com.util.array.ObjectList;
import com.app.bits.BitUtils;

/**
 * Delivers objects to a series of {@link Sink}s
 */
public class Broadcast
{
	/**
	 * Offers <code>arg</code> to each sink in <code>receivers</code> whose flags match
	 * <code>userCode</code> under <code>cmpOp</code>.
	 */
	public static void broadcast(ObjectList receivers, Object arg, int userCode, int cmpOp)
	{
		// The size is read once, so sinks added during delivery are not offered this object.
		int sc = receivers.size();
		for (int a = 0; a < sc; a++)
		{
			Sink sink = (Sink) receivers.get(a);

			if (BitUtils.matchesOp(sink.getFlags(), userCode, cmpOp))
			{
				sink.offer(arg);
			}
		}
	}

	/**
	 * Offers all elements of <code>dispatch[ofs to ofs+len]</code>, ignoring null elements.
	 */
	public static void broadcast(Object[] dispatch, int ofs, int len, Sink to)
	{
		int end = ofs + len;

		for (int a = ofs; a < end; a++)
		{
			// Null slots are skipped, so the sink is never offered null.
			if (dispatch[a] != null)
			{
				to.offer(dispatch[a]);
			}
		}
	}
}
