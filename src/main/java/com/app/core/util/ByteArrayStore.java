/*
 * Stores byte arrays in an ObjectStore, where an element's serialized length equals its array
 * length. A null entry has length 0, so nothing is written for it and deserialize restores it as
 * null.
 */
package com.app.core.util;

import com.app.core.io.StreamUtils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteArrayStore extends ObjectStore {
	
	public ByteArrayStore() {
		super();
	}
	
	public ByteArrayStore(byte[] data) {
		super(data);
	}
	
	@Override
	protected Object readElement(DataInputStream stream, int length) throws IOException {
		byte[] buf = new byte[length];
		// Reads length bytes into buf, so the next element's length field follows in the stream.
		StreamUtils.readFully(stream, buf, length);
		return buf;
	}
	
	@Override
	protected void writeElement(int index, DataOutputStream stream) throws IOException {
		byte[] bytes = this.getBytes(index);
		stream.write(bytes);
	}
	
	@Override
	public int elementLength(int index) {
		return this.lengthAt(index);
	}
	
	public int addBytes(byte[] e) {
		return add(e);
	}
	
	public byte[] getBytes(int index) {
		return (byte[]) get(index);
	}
	
	public int lengthAt(int index) {
		byte[] bytes = getBytes(index);
		if (bytes == null)
			return 0;
		return bytes.length;
	}
}
