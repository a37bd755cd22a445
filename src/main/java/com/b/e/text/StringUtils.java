package com.b.e.text;

import com.game.text.StringBufferCopier;
import com.b.e.tag.StringTable;
import com.b.e.tag.TagUtils;
import com.b.e.locale.CharRange;
import com.b.e.locale.CharSet;
import com.b.e.locale.CompositeCharSet;
import com.util.array.IntList;
import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;

import java.io.DataInput;
import java.io.IOException;

public class StringUtils
{
	/**
	 * Shared one-element array reused by format and formatInto; not reentrant and not thread-safe.
	 */
	private static final Object[] ARG_ARRAY = new Object[1];

	public static final CharSet ASCII_PRINTABLE = new CharRange((char)0x0020, (char)0x007E);
	public static final CharSet LATIN1_PRINTABLE = new CompositeCharSet(new CharSet[] {ASCII_PRINTABLE, new CharRange((char)0x00A1, (char)0x00FF)});
	public static final CharSet LATIN1_LETTERS = new CompositeCharSet(new CharSet[] {ASCII_PRINTABLE, new CharRange((char)0x00A1, (char)0x00A1), new CharRange((char)0x00BF, (char)0x00FF)});

	/**
	 * Borrowed buffers may nest at most this deep; a deeper borrowBuffer throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int MAX_NESTING = 8;
	private static int bufferDepth = 0;
	private static final StringBuffer[] bufferPool = new StringBuffer[MAX_NESTING];

	private static char[] charBuffer = new char[32];

	private static final float[] LETTER_FREQUENCIES = {
		8.167f, 1.492f, 2.782f, 4.253f, 12.702f, 2.228f, 2.015f, 6.094f, 6.966f, 0.153f, 0.772f, 4.025f, 2.406f,
		6.749f, 7.507f, 1.929f, 0.095f, 5.987f, 6.327f, 9.056f, 2.758f, 0.978f, 2.360f, 0.150f, 1.974f, 0.074f
	};

	private static final float LETTER_FREQUENCY_TOTAL = PrimitiveArrays.sumFloats(LETTER_FREQUENCIES, 0, LETTER_FREQUENCIES.length);

	public static int indexOfInRange(ObjectList list, int start, int count, String value)
	{
		// Searches only [start, start+count); null entries are skipped, and value must not be null
		// when a non-null entry is reached.
		for (int i = start, end = i + count; i < end; i++)
		{
			String str = (String)list.get(i);
			if (str != null && (value == str || value.compareTo(str) == 0))
			{
				return i;
			}
		}
		return -1;
	}

	public static int indexOfInList(ObjectList list, String value)
	{
		return indexOfInRange(list, 0, list.size(), value);
	}

	public static int indexOfChar(StringBuffer buffer, char ch, int start)
	{
		for (int i = start, count = buffer.length(); i < count; i++)
		{
			if (buffer.charAt(i) == ch)
				return i;
		}
		return -1;
	}

	public static int indexOfInArray(String[] array, int start, int count, String value)
	{
		for (int i = start, end = i + count; i < end; i++)
		{
			String str = array[i];
			if (str != null && (value == str || value.compareTo(str) == 0))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null, not "", for an empty list.
	 */
	public static String joinIntList(IntList list, String delim)
	{
		int len = list.size();
		if (len == 0)
			return null;
		String[] ar = new String[len];
		for (int i = 0; i < len; i++)
		{
			ar[i] = Integer.toString(list.get(i));
		}
		return join(ar, delim);
	}

	public static String joinListWithChar(ObjectList list, char delim)
	{
		String[] ar = new String[list.size()];
		list.copyInto(ar);
		return joinWithChar(ar, delim);
	}

	/**
	 * Returns the current line from a data input as a string (not including newline, which is silently skipped over).
	 * Note that in-line CR characters will be preserved (terminating CRs are
	 * silently skipped).
	 */
	public static String readLine(DataInput in) throws IOException
	{
		return readUntilChar(in, '\n');
	}

	public static String readUntilChar(DataInput in, char terminator) throws IOException
	{
		String line = "";
		char ch;
		int pos = 0;

		// Reads single bytes as chars, so multibyte text is not decoded; EOF before the terminator
		// throws EOFException.
		while ((ch = (char)in.readUnsignedByte()) != terminator)
		{
			line += ch;
			pos++;
		}

		// in case we have "\r\n" sequence, drop the CR if it exists directly before the terminator (note we
		// preserve CRs inside the line)
		if (pos > 0 && line.charAt(pos - 1) == '\r')
			line = line.substring(0, pos - 1);
		return line;
	}

	/**
	 * Uses the shared ARG_ARRAY, so the arg stays referenced there until the next call.
	 */
	public static String format(String str, Object arg)
	{
		Object[] args = ARG_ARRAY;
		args[0] = arg;
		return formatArray(str, args);
	}

	/**
	 * Returns base with the characters of set appended that are not already elements of
	 * base (each only once). If there are no such characters, simply returns base. (base is always returned
	 * if set is null.)
	 */
	public static String appendMissingChars(String base, String set)
	{
		StringBuffer buffer = null;
		if (set != null)
		{
			for (int i = 0, len = set.length(); i < len; i++)
			{
				char ch = set.charAt(i);
				// set.indexOf(ch) == i keeps only the first occurrence of a repeated char in set.
				if ((base == null || base.indexOf(ch) == -1) && set.indexOf(ch) == i)
				{
					if (buffer == null)
					{
						if (base == null)
						{
							buffer = new StringBuffer();
						}
						else
						{
							buffer = new StringBuffer(base);
						}
					}
					buffer.append(ch);
				}
			}
		}
		return buffer == null ? base : buffer.toString();
	}

	public static String formatArray(String fmt, Object[] args)
	{
		// Every borrowBuffer must be paired with a releaseBuffer, or later borrows go one level
		// deeper each time.
		StringBuffer buffer = borrowBuffer();
		buffer.setLength(0);
		try
		{
			buffer.append(fmt); // we copy the format string into the buffer,
			formatIntoArray(buffer, args); // and then process it in-place
		}
		finally
		{
			// The buffer is released before toString is called; this holds only while nothing else
			// borrows it in between.
			releaseBuffer();
		}
		// N.B. no matter how many intermediate objects were created, we only return one new string
		// the strings we were passed in 'args' aren't copied or anything, so that means minimum garbage
		return buffer.toString();
	}

	// this is the same as 'join', except that it takes a char type which is used as the delim
	public static String joinWithChar(String[] strings, char delimiter)
	{
		return join(strings, "" + delimiter);
	}

	// strings must not be empty
	public static String join(String[] strings, String delimiter)
	{
		// An empty array throws ArrayIndexOutOfBoundsException at strings[len - 1].
		int len = strings.length;
		String str = "";
		for (int i = 0, lim = len - 1; i < lim; i++)
		{
			str += strings[i] + delimiter;
		}
		return str + strings[len - 1];
	}

	/**
	 * Stack-style pool: buffers must be released in reverse order of borrowing, and the pool is
	 * shared and not thread-safe.
	 */
	public static StringBuffer borrowBuffer()
	{
		if (bufferPool[bufferDepth] == null)
			bufferPool[bufferDepth] = new StringBuffer();
		StringBuffer buf = bufferPool[bufferDepth++];
		buf.setLength(0); // make sure any old data is cleared(!)
		return buf;
	}

	public static StringBuffer insertAt(StringBuffer sb, int pos, StringBuffer src)
	{
		for (int i = 0, len = src.length(); i < len; i++)
		{
			sb.insert(pos + i, src.charAt(i));
		}
		return sb;
	}

	public static StringBuffer appendBuffer(StringBuffer dst, StringBuffer src)
	{
		for (int i = 0, len = src.length(); i < len; i++)
		{
			dst.append(src.charAt(i));
		}
		return dst;
	}

	public static void releaseBuffers(int count)
	{
		// count must equal the number of buffers borrowed and still held by the caller.
		bufferDepth -= count;
	}

	public static void replaceChars(StringBuffer str, int pos, int len, char[] src, int offset)
	{
		StringBufferCopier.copyChars(str, pos, len, src, offset);
	}

	public static void formatInto(StringBuffer buffer, Object arg)
	{
		Object[] args = ARG_ARRAY;
		args[0] = arg;
		formatIntoArray(buffer, args);
	}

	// replaces each "%N" in the buffer with args[N] in place (a null arg leaves the marker as it is);
	// a '%' that is not followed by digits is removed
	public static void formatIntoArray(StringBuffer buffer, Object[] args)
	{
		int len = buffer.length();
		int i;
		// len is reread after every edit because replacements change the buffer length.
		for (int pos = 0; pos < len; len = buffer.length(), pos = i)
		{
			int j = indexOfChar(buffer, '%', pos);
			if (j == -1)
				break;
			i = j + 1;
			int val = 0;
			while (i < len)
			{
				char ch = buffer.charAt(i);
				if (Character.isDigit(ch))
				{
					int k = ch - '0';
					// "%12" reads index 12, and args[12] must exist or an
					// ArrayIndexOutOfBoundsException follows.
					val = (val * 10) + k;
					i++;
				}
				else
					break;
			}
			if (i == j + 1)
			{
				// if no digits were found after the "%", then the actual index is just one character later,
				// so delete the "%" and continue
				buffer.deleteCharAt(j);
				continue;
			}
			else
			{
				Object arg = args[val];
				// A null arg leaves "%N" in the text; scanning resumes after it, so it is never
				// reprocessed.
				if (arg == null)
					continue;
				// do the replacement
				buffer.delete(j, i);
				if (arg instanceof Integer)
					buffer.insert(j, ((Integer)arg).intValue());
				else if (arg instanceof Float)
					buffer.insert(j, ((Float)arg).floatValue());
				else if (arg instanceof StringBuffer)
					insertAt(buffer, j, (StringBuffer)arg);
				else
					buffer.insert(j, arg);
			}
		}
	}

	public static void releaseBuffer()
	{
		bufferDepth--;
	}

	public static boolean hasFormatArg(String format)
	{
		// Checks only the first '%', so "%x %0" reports false.
		int pos = format.indexOf('%');
		return pos != -1 && pos < format.length() - 1 && Character.isDigit(format.charAt(pos + 1));
	}

	public static boolean matches(String str, String m, int matchBy)
	{
		if (str == null || m == null)
			return str == m;
		// matchBy 1, 2 and 3 select prefix, suffix and substring; any other value means exact
		// equality. Two nulls match each other.
		switch (matchBy)
		{
			case 1: // prefix
				return str.startsWith(m);
			case 2: // suffix
				return str.endsWith(m);
			case 3: // substring
				return str.indexOf(m) != -1;
		}
		return str.equals(m);
	}

	public static int[] parseIntArray(String data, char delim)
	{
		int pos = 0;
		int len = data.length();
		int count = 1, i = 0;
		// Counts delimiters to size the result: "1,2,3" gives count 3. The search starts at pos+1,
		// so a delimiter at index 0 is not counted.
		while (pos != -1)
		{
			pos++;
			pos = data.indexOf(delim, pos);
			if (pos != -1)
				count++;
		}
		int[] result = new int[count];
		i = 0;
		pos = 0;
		while (i < count)
		{
			int end = data.indexOf(delim, pos + 1);
			if (end == -1)
				end = len;
			String e = data.substring(pos, end);
			// Empty or non-numeric pieces throw NumberFormatException.
			result[i] = Integer.parseInt(e);
			pos = end + 1;
			i++;
		}
		return result;
	}

	public static String[] toStringArray(ObjectList list)
	{
		int len = list.size();
		// Returns null, not an empty array, when the list is empty.
		if (len == 0)
			return null;
		String[] result = new String[len];
		list.copyInto(result);
		return result;
	}

	public static String[] collectStrings(StringTable offsets, int codeType, int index)
	{
		int i = 0;
		ObjectList stringList = null;
		String s = null;
		// the lowest option bit is always set
		int options = index | 1;
		// Collects strings for code positions 0, 1, 2 and so on until the first lookup that
		// returns null; a gap ends the list.
		do
		{
			int code = TagUtils.codeAt(codeType, i);
			s = offsets.lookup(code, options);
			if (s != null)
			{
				if (stringList == null)
				{
					stringList = new ObjectList(16, 32);
				}
				stringList.add(s);
				i++;
			}
		} while (s != null);
		if (stringList == null)
		{
			return null;
		}
		String[] list = new String[i];
		stringList.copyInto(list);
		return list;
	}

	public static String[] split(String data, char delim, boolean asDefault)
	{
		// With asDefault, spaces and tabs are also stripped from tokens.
		StringSplitter splitter = asDefault ? new StringSplitter(data, delim) : new StringSplitter(data, delim, null);
		String[] result = splitter.getTokens();
		return result;
	}

	public static String[] numberedNames(String root, int low, int count)
	{
		String[] names = new String[count];
		for (int i = 0; i < count; i++)
		{
			if (root == null)
			{
				names[i] = Integer.toString(low + i);
			}
			else
			{
				names[i] = root + Integer.toString(low + i);
			}
		}
		return names;
	}

	public static int countChar(String data, char ch)
	{
		int count = 0;
		int pos = data.indexOf(ch);
		while (pos != -1)
		{
			count++;
			pos = data.indexOf(ch, pos + 1);
		}
		return count;
	}

	public static int indexOfString(String[] list, String value)
	{
		return indexOfInArray(list, 0, list.length, value);
	}

	public static ObjectList splitToList(String text, char delim, boolean asDefault)
	{
		String[] data = split(text, delim, asDefault);
		ObjectList list = new ObjectList(data.length);
		list.addAll(data);
		return list;
	}

	public static String concatSpaced(String str1, String str2)
	{
		// Joins with two spaces.
		return str1 + "  " + str2;
	}

	public static boolean listContains(ObjectList list, String value)
	{
		return indexOfInList(list, value) != -1;
	}
}
