/*
 * Helpers for names made of underscore-separated parts such as TREE_FLIPX_A. indexOfSuffix finds a
 * whole part equal to the suffix; removeSuffix and endsWithSuffix rely on it, and appendSuffixes
 * adds parts after the name.
 */
package com.b.e.modifier;

import com.util.array.ObjectList;

public abstract class ModifierNames
{
	public static String removeSuffix(String name, String suffix)
	{
		int p=indexOfSuffix(name, suffix);

		if(p!=-1)
		{
			// skip the '_' and the suffix itself
			int end=p+1+suffix.length();

			String main=name.substring(0, p);

			// Example: removing FLIPX from TREE_FLIPX_A gives p 4, end 10 and TREE_A; when the
			// suffix is the last part, only the main part remains.
			name=(end<name.length())?(main+name.substring(end)):main;
		}

		return name;
	}

	public static String appendSuffixes(String name, String[] suffixes)
	{
		if(suffixes!=null)
		{
			StringBuffer sb=new StringBuffer(name.length()*2);
			sb.append(name);

			for(int i=0; i<suffixes.length; i++)
			{
				sb.append('_');
				sb.append(suffixes[i]);
			}

			name=sb.toString();
		}

		return name;
	}

	public static void collectNames(ObjectList classes, ObjectList dest)
	{
		int n=classes.size();

		for(int i=0; i<n; i++)
		{
			Object o=classes.get(i);
			if(o instanceof Named)
				dest.add(((Named)o).getName());
		}
	}

	public static boolean endsWithSuffix(String name, String suffix)
	{	return indexOfSuffix(name, suffix)!=-1; }

	/**
	 * @return index of the '_' that starts the suffix part, or -1.
	 */
	public static int indexOfSuffix(String name, String suffix)
	{
		if(suffix!=null)
		{
			int len=name.length();
			int slen=suffix.length();

			for(int i=0; i<len; )
			{
				int p=name.indexOf('_', i);

				if(p!=-1)
				{
					p++;

					// A part matches only if it ends at the string end or at an underscore, so
					// A_FLIPXY fails for FLIPX; the first part never matches, as no underscore
					// precedes it.
					if(name.indexOf(suffix, p)==p)
					{
						int end=p+slen;
						if(end==len||name.charAt(end)=='_')
							return p-1;
					}

					i=p;
				}
				else
					break;
			}
		}

		return -1;
	}
}
