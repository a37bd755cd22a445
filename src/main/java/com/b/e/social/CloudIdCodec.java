/*
 * Converts between an id and a four-character cloud page name. Encoding puts the one prefix char
 * and the id's first char in front of two zeros, so "7" gives g700, resolved with cloud as the
 * base. Decoding returns the prefix char's index as a string, or null for any other name.
 */
package com.b.e.social;

import com.util.array.PrimitiveArrays;
import com.b.e.aa.uri.UriUtils;

public abstract class CloudIdCodec {
	private static final char[] PREFIX_CHARS = {
			'g', // 0
	};

	public static String encodePageId(final String id) {
		StringBuffer buf = new StringBuffer("0000");
		buf.setCharAt(0, PREFIX_CHARS[0]);
		buf.setCharAt(1, id.charAt(0));
		return UriUtils.resolvePath("cloud", buf.toString(), null);
	}

	public static String decodePageId(final String uri) {
		String name = UriUtils.getRelativePath(uri);
		name = UriUtils.getBaseName(name);
		if (name.length() == 4) {
			char ch = name.charAt(0);
			int idx = PrimitiveArrays.indexOfChar(PREFIX_CHARS, ch);
			if (idx != -1)
				return Integer.toString(idx);
		}
		return null;
	}
}
