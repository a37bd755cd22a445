/*
 * Splits a string into tokens at a separator character and keeps them in an array. Characters
 * equal to the separator or to any of the listed delimiters are left out of the tokens. By default
 * the delimiters are a space and a tab; with a null delimiter list, only the separator is removed.
 */
package com.b.e.text;

import com.util.array.ObjectList;

public class StringSplitter
{
	private int position = 0;
	private String[] tokens;

	private static char[] DEFAULT_DELIMITERS = {' ', '\t'};

	public StringSplitter(String str, char ch)
	{
    	this(str, ch, DEFAULT_DELIMITERS);
	}

	public StringSplitter(String str, char ch, char[] delims)
	{
		ObjectList list = new ObjectList();
		StringBuffer sb = new StringBuffer();
		int count = 0;
		int len = str.length();
		for (int i = 0; i < len; i++)
		{
			char c = str.charAt(i);
			boolean okayToAdd = c != ch;
			if (okayToAdd && delims != null)
			{
				for (int j = 0; j < delims.length; j++)
				{
					if (c == delims[j])
					{
						okayToAdd = false;
						break;
					}
				}
			}
			if (okayToAdd)
			{
				sb.append(c);
				count++;
			}
			// A token is emitted at a separator or at the last character, once some character has
			// been kept. With separator ',' and the default delimiters, "a b,c" gives "ab" and
			// "c", because the space is dropped rather than split on.
			if (count > 0 && (c == ch || i == len - 1))
			{
				String s = sb.toString();
				list.add(s);
				sb = new StringBuffer();
			}
		}
		loadTokens(list);
	}

	// n.b. tokens is never null -- if no tokens are found, tokens = new String[0]
	private void loadTokens(ObjectList list)
	{
		tokens = new String[list.size()];
		for (int i = 0; i < tokens.length; i++)
		{
			tokens[i] = (String)list.get(i);
		}
	}

	public String[] getTokens()
	{
		// Callers get a copy, so changes to it never reach the stored tokens.
		String[] copy = new String[tokens.length];
		System.arraycopy(tokens, 0, copy, 0, tokens.length);
		return copy;
	}
}
