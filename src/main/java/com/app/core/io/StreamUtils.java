/*
 * Moves raw bytes out of input streams and encodes string-keyed Hashtables as tagged binary
 * records. readFully builds on readInto, which loops because one read may return fewer bytes than
 * asked. writeValue puts a one-byte tag before each value, and readValue switches on that tag to
 * rebuild the same boxed value or array, so both sides must share the tag numbers below.
 */
package com.app.core.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stream helpers: whole and exact reads, and a typed key/value table format.
 */
public abstract class StreamUtils {

	// value tags of the table format
	private static final int STRING = 0;
	/**
	 * Tags are written with writeByte and read back with readByte, so each must stay in 0 to 127
	 * and keep its number once data has been written.
	 */
	private static final int INT = 1;
	private static final int LONG = 2;
	private static final int FLOAT = 3;
	private static final int DOUBLE = 4;
	private static final int BOOLEAN = 5;
	private static final int INT_ARRAY = 6;
	private static final int FLOAT_ARRAY = 7;

	/**
	 * Reads until the end of the stream.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The buffer size only sets how much each call reads; the loop ends only when read returns
		// -1.
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf, 0, buf.length)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/**
	 * Reads up to length bytes into buf, stopping early only at the end of the stream; returns the
	 * count read.
	 */
	public static int readInto(InputStream in, byte[] buf, int length) throws IOException {
		int done = 0;
		while (done < length) {
			// Reads into the unfilled tail of buf; with length 10, a read of 6 followed by -1
			// makes readInto return 6.
			int n = in.read(buf, done, length - done);
			if (n == -1)
				break;
			done += n;
		}
		return done;
	}

	/**
	 * Reads exactly length bytes into buf; throws EOFException if the stream ends first.
	 */
	public static void readFully(InputStream in, byte[] buf, int length) throws IOException {
		// A short count means the stream ended; the bytes already read stay in buf.
		if (readInto(in, buf, length) < length)
			throw new EOFException("StreamUtils.readFully(): " + length + " bytes expected");
	}

	/**
	 * Layout: entry count, then per entry the key, a value tag and the value.
	 */
	public static void writeTable(DataOutput out, Hashtable table) throws IOException {
		// The count goes first so readTable knows how many entries follow; every key must be a
		// String.
		out.writeInt(table.size());
		Enumeration keys = table.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			out.writeUTF(key);
			writeValue(out, table.get(key));
		}
	}

	/**
	 * Puts the entries written by writeTable into table.
	 */
	public static void readTable(DataInput in, Hashtable table) throws IOException {
		// The count is read once; entries go into the caller's table without clearing it, so keys
		// already there are overwritten and the others kept.
		for (int i = 0, count = in.readInt(); i < count; i++) {
			String key = in.readUTF();
			table.put(key, readValue(in));
		}
	}

	private static void writeValue(DataOutput out, Object value) throws IOException {
		if (value instanceof String) {
			out.writeByte(STRING);
			out.writeUTF((String) value);
		} else if (value instanceof Integer) {
			out.writeByte(INT);
			out.writeInt(((Integer) value).intValue());
		} else if (value instanceof Long) {
			out.writeByte(LONG);
			out.writeLong(((Long) value).longValue());
		} else if (value instanceof Float) {
			out.writeByte(FLOAT);
			out.writeFloat(((Float) value).floatValue());
		} else if (value instanceof Double) {
			out.writeByte(DOUBLE);
			out.writeDouble(((Double) value).doubleValue());
		} else if (value instanceof Boolean) {
			out.writeByte(BOOLEAN);
			out.writeBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof int[]) {
			int[] a = (int[]) value;
			out.writeByte(INT_ARRAY);
			out.writeInt(a.length);
			for (int i = 0; i < a.length; i++)
				out.writeInt(a[i]);
		} else if (value instanceof float[]) {
			float[] a = (float[]) value;
			out.writeByte(FLOAT_ARRAY);
			out.writeInt(a.length);
			for (int i = 0; i < a.length; i++)
				out.writeFloat(a[i]);
		} else {
			// Any other value type fails here, after the earlier entries have already been written
			// to out.
			throw new IOException("StreamUtils.writeTable(): Unsupported value: " + value.getClass().getName());
		}
	}

	private static Object readValue(DataInput in) throws IOException {
		// readByte sign-extends, so a stored byte above 127 yields a negative tag and falls
		// through to the exception below.
		int tag = in.readByte();
		switch (tag) {
			case STRING:
				return in.readUTF();
			case INT:
				return Integer.valueOf(in.readInt());
			case LONG:
				return Long.valueOf(in.readLong());
			case FLOAT:
				return Float.valueOf(in.readFloat());
			case DOUBLE:
				return Double.valueOf(in.readDouble());
			case BOOLEAN:
				return Boolean.valueOf(in.readBoolean());
			case INT_ARRAY: {
				// The length comes from the stream; a negative one makes the allocation throw
				// NegativeArraySizeException.
				int[] a = new int[in.readInt()];
				for (int i = 0; i < a.length; i++)
					a[i] = in.readInt();
				return a;
			}
			case FLOAT_ARRAY: {
				float[] a = new float[in.readInt()];
				for (int i = 0; i < a.length; i++)
					a[i] = in.readFloat();
				return a;
			}
		}
		throw new IOException("StreamUtils.readTable(): Unknown value tag: " + tag);
	}
}
