/*
 * Keeps an ordered list of elements and converts it to and from a byte array, while subclasses
 * decide how one element is read, written and sized. serialize writes a count, one int offset per
 * element, and then the elements, each with a length prefix; deserialize reads that layout back
 * and turns zero lengths into null. elementLength must match the bytes that writeElement emits, or
 * the stored offsets go wrong.
 */
package com.app.core.util;

import com.util.array.ObjectList;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class ObjectStore {
	
	private ObjectList table;
	
	public ObjectStore() {
		this(4);
	}
	
	public ObjectStore(int size) {
		table = new ObjectList(size, size);
	}
	
	public ObjectStore(byte[] data) {
		// Builds the list from serialized bytes, calling the subclass readElement while the object
		// is still being constructed.
		deserialize(data);
	}
	
	public int size() {
		return table.size();
	}
	
	public int add(Object e) {
		table.add(e);
		// The index is found by searching from 0, not taken from the list size.
		return table.indexOf(e, 0);
	}
	
	public Object get(int index) {
		return table.get(index);
	}
	
	protected abstract Object readElement(DataInputStream stream, int length) throws IOException;
	
	protected abstract void writeElement(int index, DataOutputStream stream) throws IOException;
	
	public void deserialize(byte[] data) {
		try {
			ByteArrayInputStream baos = new ByteArrayInputStream(data);
			DataInputStream dos = new DataInputStream(baos);
			
			int size = dos.readInt();
			// The offsets are read only to move past them; the elements are then read in order.
			int[] ptrs = new int[size];
			table = new ObjectList(size, size);
			for (int i = 0; i < size; ++i) {
				ptrs[i] = dos.readInt();
			}
			
			for (int i = 0; i < size; ++i) {
				int length = dos.readInt();
				if (length == 0) {
					this.add(null);
				} else {
					add(this.readElement(dos, length));
				}
			}
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.toString();
		}
	}
	
	protected int headerSize() {
		// 4 bytes for the count plus 4 for each offset.
		return 4 + size() * 4;
	}
	
	public abstract int elementLength(int index);
	
	// Layout: element count, one offset per element, then each element prefixed by its length.
	public byte[] serialize() {
		int count = this.size();
		int ptrOffset = this.headerSize();
		int[] ptrs = new int[count];
		for (int i = 0; i < count; ++i) {
			ptrs[i] = ptrOffset;
			// Each element takes 4 bytes of length plus its data, e.g. lengths 3 and 5 give
			// offsets 12 and 19.
			ptrOffset += 4 + this.elementLength(i);
		}
		
		byte[] bytes = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(count);
			for (int i = 0; i < count; ++i) {
				dos.writeInt(ptrs[i]);
			}
			
			for (int i = 0; i < count; ++i) {
				
				int dataSize = elementLength(i);
				dos.writeInt(dataSize);
				
				// A zero-length element, such as a null one, gets only its length field.
				if (dataSize > 0) {
					this.writeElement(i, dos);
				}
				
			}
			bytes = baos.toByteArray();
			dos.close();
			baos.close();
		} catch (IOException e) {
			e.toString();
		}
		return bytes;
	}
}
