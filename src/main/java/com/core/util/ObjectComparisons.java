package com.core.util;

import com.util.array.ObjectList;
import com.app.log.Preconditions;

/**
 * Contains utility methods related to comparisons.
 * <p>
 * Comparison results: 0 equal, 1 less, 2 greater, -1 not comparable.<br>
 * Comparison operations: 0 none, 1 &lt;, 2 ==, 3 &lt;=, 4 &gt;, 5 !=, 6 &gt;=, 7 any.
 */
public abstract class ObjectComparisons
{
	/** 
	 * @param orderA An int
	 * @param orderB An int
	 * @return 1 if orderA is less than orderB, 2 if greater, otherwise 0.
	 */
	public static int compareInts(int orderA, int orderB)
	{
		if (orderA < orderB)
		{
			return 1;
		}
		else if (orderA > orderB)
		{
			return 2;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Searches <code>list</code> using the comparison operation specified by 
	 * <code>cmpOp</code>.
	 * 
	 * @param list A collection of objects
	 * @param value Object to compare against the members of <code>list</code>
	 * @param cmpOp Defines the matching criteria
	 * @return Index of matching object, or -1 if no match found.
	 */
	public static int indexOfMatch(ObjectList list, Relational value, int cmpOp)
	{
		int oc = list.getNonNullCount();

		if (oc > 0)
		{
			Object[] array = list.getArray();
			// Index a walks the backing array while b counts only non-null entries, so gaps are
			// skipped and the loop stops after getNonNullCount() real entries.
			for (int a = 0, b = 0; b < oc; a++)
			{
				Relational current = (Relational) array[a];
				if (current != null)
				{
					if (ObjectComparisons.matches(value, current, cmpOp))
					{
						// The returned index is a position in the backing array, which with gaps
						// can differ from the count of entries before it.
						return a;
					}
	
					b++;
				}
			}
		}
		
		return -1;
	}

	/**
	 * Returns the object in <code>list</code> that equals <code>value</code>, adding
	 * <code>value</code> to <code>list</code> if there is none.
	 * 
	 * @param list A collection of objects
	 * @param value Value to find or add
	 * @return The matching object, or <code>value</code> if it was added
	 */
	public static Relational findOrAdd(ObjectList list, Relational value)
	{
		// 2 is the equality operation
		Relational found = find(list, value, 2);

		if (found != null)
		{
			return found;
		}
		else
		{
			list.add(value);
			return value;
		}
	}

	/**
	 * @param cmpOp A comparison op
	 * @return Symbol string for given code
	 */
	public final static String symbolFor(int cmpOp)
	{
		switch (cmpOp)
		{
			case 5:
			return "!=";
			case 4:
			return ">";
			case 1:
			return "<";
			case 6:
			return ">=";
			case 3:
			return "<=";
			case 2:
			return "==";
		}

		// The empty string is returned only if the precondition call does not throw.
		Preconditions.throwIllegalArgument("ComparisonUtil", "getTestSymbol", "No appropriate symbol for test: " + cmpOp);
		return "";
	}

	/**
	 * Convenience method for determining if two objects order equal.  Either
	 * of objects can be null.
	 * @param valueA A relational value
	 * @param valueB A relational value
	 * @return True if <code>valueA</code> and <code>valueB</code> are equal according to natural ordering.
	 */
	public static boolean relationalEquals(Relational valueA, Relational valueB)
	{
		if (valueA == null)
		{
			return (valueB == null) ? true : false;
		}
		else
		{
			if (valueB == null)
			{
				return false;
			}
			else
			{
				return ((valueA.compareTo(valueB) != 0) ? false : true);
			}
		}
	}

	/**
	 * @param a A relational object
	 * @param b A relational object
	 * @param cmpOp A comparison operation
	 * @return True if <code>a</code> and <code>b</code> are comparable and order matches criteria defined by 
	 * <code>cmpOp</code>.
	 */
	public static boolean matches(Relational a, Relational b, int cmpOp)
	{
		// Operation 7 matches anything and 0 matches nothing, before any comparison or null check.
		if (cmpOp == 7)
		{
			return true;
		}
		if (cmpOp == 0)
		{
			return false;
		}
		
		int cmpVal = 0;
		// Two nulls compare equal, giving 0; exactly one null gives -1, which fails every
		// operation.
		if (a != null || b != null)
		{
			if (a != null && b != null)
			{
				// Identical references skip compareTo, so an object always equals itself.
				if (a == b)
				{
					cmpVal = 0;
				}
				else
				{
					cmpVal = a.compareTo(b);
				}
			}
			else
			{
				cmpVal = -1;
			}
		}
	
		// A compareTo result of -1 means not comparable, so no operation except 7 can match.
		if (cmpVal == -1)
		{
			return false;
		}
		
		boolean yes = true;
		switch (cmpOp)
		{
			case 5: 
			yes = (cmpVal != 0);
			break;
			case 4: 
			yes = (cmpVal == 2);
			break;
			case 1: 
			yes = (cmpVal == 1);
			break;
			case 6: 
			yes = (cmpVal == 2 || cmpVal == 0);
			break;
			case 3: 
			yes = (cmpVal == 1 || cmpVal == 0);
			break;
			// Operation 2 and any unknown code fall through to equality.
			default:
			yes = (cmpVal == 0);
		}

		return yes;
	}
	
	/**
	 * @param a An object
	 * @param b An object
	 * @return True if a and b are equal, even if either or both are null.
	 */
	public static boolean areEqual(Object a, Object b)
	{
		return objectsEqual(a, b);
	}

	public static boolean areEqual(Relational a, Relational b)
	{
		return relationalEquals(a, b);
	}

	/**
	 * @param a An object
	 * @param b An object
	 * @return True if a and b are equal, even if either or both are null.
	 */
	public static boolean objectsEqual(Object a, Object b)
	{
		if (a == null)
		{
			return (b == null) ? true : false;
		}
		else
		{
			if (b == null)
			{
				return false;
			}
			else
			{
				return a.equals(b);
			}
		}
	}

	/** 
	 * Searches <code>list</code> using the comparison operation specified by 
	 * <code>cmpOp</code>.
	 * 
	 * @return The first object found that matches <code>test</code>, or null.
	 * @param list A collection of objects
	 * @param test Test value
	 * @param cmpOp Opcode defining matching criteria
	 */
	public static Relational find(ObjectList list, Relational test, int cmpOp)
	{
		int index = ObjectComparisons.indexOfMatch(list, test, cmpOp);

		if (index == -1)
		{
			return null;
		}
		else
		{
			return (Relational) list.get(index);
		}
	}
}
