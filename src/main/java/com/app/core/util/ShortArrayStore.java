package com.app.core.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Shorts are stored big-endian at 2 bytes each, so the stored length is twice the element count.
 */
public class ShortArrayStore extends ObjectStore {
	
	public int addShorts(short[] buffer) {
		return this.add(buffer);
	}
	
	@Override
	protected Object readElement(DataInputStream stream, int length) throws IOException {
		// An odd length would leave one byte unread and misalign the rest of the stream.
		short[] buf = new short[length / 2];
		for (int i = 0; i < buf.length; ++i)
			buf[i] = stream.readShort();
		return buf;
	}
	
	@Override
	protected void writeElement(int index, DataOutputStream stream) throws IOException {
		for (short next : this.getShorts(index))
			stream.writeShort(next);
	}
	
	@Override
	public int elementLength(int index) {
		// Converts the element count to bytes; for example 3 shorts become 6 bytes.
		return lengthAt(index) * 2;
	}
	
	public short[] getShorts(int index) {
		return (short[]) get(index);
	}
	
	public int lengthAt(int index) {
		short[] buf = getShorts(index);
		// A null slot reports 0, so serialize writes no body for it.
		if (buf == null)
			return 0;
		return buf.length;
	}
	
}
