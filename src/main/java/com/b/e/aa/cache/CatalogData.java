/*
 * Parses a binary catalog blob into parallel arrays of integer keys, one-byte flags and string
 * start offsets, plus one byte region that holds the strings. It answers key lookups by decoding
 * the matching slice of that region as UTF-8. When a key is missing, the lookup falls through the
 * chain of parents linked with setParent. The unparsed blob is kept so the catalog can be written
 * back out unchanged.
 */
package com.b.e.aa.cache;

import com.app.entity.Entity;
import com.util.array.PrimitiveArrays;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CatalogData extends Entity {
	private final String locale;
	private final String key2;
	/**
	 * Indexes 0..count-1 of index, offsets and flags8 describe the same entry.
	 */
	private int[] index;
	private int[] offsets;
	private byte[] flags8;
	private byte[] bytes;
	private byte[] raw;
	private CatalogData parent;

	/**
	 * The constructor parses before storing the blob, so find works as soon as construction ends.
	 */
	public CatalogData(final String key2, final String locale, final byte[] data) {
		super(1800);
		this.key2 = key2;
		this.locale = locale;
		parse(data);
		raw = data;
	}

	private String readString(final int i) {
		final int ofsStart = offsets[i];
		// String i runs up to the next entry's offset, or to the end of the region for the last
		// entry, so offsets are expected to be ascending.
		final int ofsEnd = i < offsets.length - 1 ? offsets[i+1] : bytes.length;
		String result = null;
		try {
			result = new String(bytes, ofsStart, ofsEnd - ofsStart, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
		}
		return result;
	}

	public void setParent(final CatalogData parent) {
		this.parent = parent;
	}

	protected void parse(final byte[] inData) {
		final ByteArrayInputStream bais = new ByteArrayInputStream(inData);
		final DataInputStream da = new DataInputStream(bais);
		try {
			da.readInt();
			// With headerLen 24, count is 2, the two entries fill bytes 8 to 23, and the string
			// region is copied from byte 32 onward.
			final int headerLen = da.readInt();
			final int dataOfs = headerLen + 8;// plus four twice
			final int dataLen = inData.length - dataOfs;
			final int count = headerLen / 8 - 1;
			final int[] index = new int[count];
			final int[] offsets = new int[count];
			final byte[] flags8 = new byte[count];
			for (int i = 0; i < count; i++) {
				index[i] = da.readInt();
				// The top byte of the second int is the flag. The low 24 bits are an absolute blob
				// offset, rebased so that 0 is the first byte of the region.
				final int combo = da.readInt();
				final long l = combo >> 24;
				final byte b = (byte) l;
				flags8[i] = b;
				offsets[i] = (combo & 0xFFFFFF) - dataOfs;
			}
			final byte[] dataArray = new byte[dataLen];
			final int srcPos = dataOfs;
			final int destPos = 0;
			System.arraycopy(inData, srcPos, dataArray, destPos, dataLen);
			// The fields are assigned only after every entry is read, so an IOException partway
			// through leaves them unset.
			this.index = index;
			this.flags8 = flags8;
			this.offsets = offsets;
			this.bytes = dataArray;
		} catch (final IOException e) {
		}
	}

	Match find(final int key) {
		final int val = PrimitiveArrays.indexOfInt(index, key);
		if (val == -1) {
			if (parent != null) {
				return parent.find(key);
			}
		} else {
			// A key that is found but whose flag is not 1 yields null, and the parent chain is not
			// consulted.
			if (flags8[val] == 1) {
				final Match result = new Match(readString(val), this.locale);
				return result;
			}
		}
		return null;
	}

	protected byte[] getRaw() {
		return raw;
	}

	class Match {
		final String text;
		final String matchLocale;

		public Match(final String text, final String matchLocale) {
			super();
			this.text = text;
			this.matchLocale = matchLocale;
		}
	}
}
