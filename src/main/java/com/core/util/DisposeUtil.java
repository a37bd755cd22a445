package com.core.util;

import com.util.array.ObjectList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Utility methods for disposing collections of {@link Disposable}.
 */
public abstract class DisposeUtil 
{
	/**
	 * Disposes all disposable members of <code>array</code>, then clears it.
	 * @param array Objects to dispose
	 */
	public static void disposeAll(ObjectList array)
	{
		if (array.getNonNullCount() > 0)
		{
			Object[] values = array.getArray();
			// Only non-null entries advance b, so gaps in the backing array are skipped and
			// exactly getNonNullCount() entries are visited.
			for (int a = 0, b = 0; b < array.getNonNullCount(); a++)
			{
				Object current = values[a];
				if (current != null)
				{
					if (current instanceof Disposable)
					{
						Disposable disposable = (Disposable) current;
						disposable.dispose();
					}

					b++;
				}
			}
	
			// The list is cleared only after every member is disposed, and only when it was
			// non-empty.
			array.clear();
		}
	}

	/**
	 * Disposes any member of <code>hashtable</code> implementing {@link Disposable}, then clears it.
	 * @param hashtable Hashtable of objects
	 */
	public static void disposeAll(Hashtable hashtable)
	{
		int size = hashtable.size();
		if (size > 0)
		{
			// The table is not cleared until enumeration ends; disposing must not modify this
			// table during the loop.
			Enumeration enumeration = hashtable.elements();
			while (enumeration.hasMoreElements())
			{
				Object current = enumeration.nextElement();
				if (current instanceof Disposable)
				{
					((Disposable) current).dispose();
				}
			}

			hashtable.clear();
		}
	}

	/**
	 * Disposes each non-null entry in the given range of <code>array</code>.
	 * @param array An array of disposables
	 * @param removeDisposed If true, disposed entries are set to null.
	 */
	public static void disposeRange(Disposable[] array, int offset, int len, boolean removeDisposed)
	{
		// Null slots are skipped without calling dispose; with removeDisposed, each disposed slot
		// is nulled so a later call does not dispose it again.
		for (int a = offset, end = offset + len; a < end; a++)
		{
			Disposable disposable = array[a];
			if (disposable != null)
			{
				disposable.dispose();

				if (removeDisposed)
				{
					array[a] = null;
				}
			}
		}
	}

	/**
	 * @see #disposeRange(Disposable[], int, int, boolean)
	 */
	public static void disposeAll(Disposable[] array, boolean removeDisposed)
	{
		DisposeUtil.disposeRange(array, 0, array.length, removeDisposed);
	}

	/**
	 * Releases each non-null entry in the given range of <code>array</code>.
	 * @param nullId If true, released entries are set to null.
	 */
	public static void releaseRange(Releasable[] array, int offset, int len, boolean nullId)
	{
		for (int a = offset, end = offset + len; a < end; a++)
		{
			Releasable releasable = array[a];
			if (releasable != null)
			{
				// With nullId set, each released slot is nulled, so a repeated call skips it.
				releasable.release();

				if (nullId)
				{
					array[a] = null;
				}
			}
		}
	}

	/**
	 * @see #releaseRange(Releasable[], int, int, boolean)
	 */
	public static void releaseAll(Releasable[] array, boolean removeDisposed)
	{
		DisposeUtil.releaseRange(array, 0, array.length, removeDisposed);
	}

	/**
	 * Disposes all {@link Disposable} found in array.
	 * @param array Array of objects
	 * @param removeDisposed If true, disposed entries are set to null.
	 */
	public static void disposeObjects(Object[] array, boolean removeDisposed)
	{
		int length = array.length;
		for (int a = 0; a < length; a++)
		{
			Object value = array[a];
			// Entries that are not Disposable are left in place even when removeDisposed is true.
			if (value != null && value instanceof Disposable)
			{
				((Disposable) value).dispose();

				if (removeDisposed)
				{
					array[a] = null;
				}
			}
		}
	}
}
