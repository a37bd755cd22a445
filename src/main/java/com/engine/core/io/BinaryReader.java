/*
 * Reads the DataInput types from a wrapped stream in little-endian order. The wide readers build
 * their values from narrower ones, low part first. Every reader fails with EOFException when the
 * stream ends partway, except skipBytes and readLine, which stop at the end instead.
 */
package com.engine.core.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DataInput over a stream whose multi-byte values are little-endian, as in RIFF/WAV files.
 */
public class BinaryReader extends FilterInputStream implements DataInput {

	public BinaryReader(InputStream in) {
		super(in);
	}

	@Override
	public void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	@Override
	public void readFully(byte[] b, int off, int len) throws IOException {
		// read may return fewer bytes than asked, so it loops until len is used up; if the stream
		// ends midway, the bytes already read stay in b.
		while (len > 0) {
			int n = read(b, off, len);
			if (n < 0) {
				throw new EOFException();
			}
			off += n;
			len -= n;
		}
	}

	@Override
	public int skipBytes(int n) throws IOException {
		int skipped = 0;
		// Skips by reading one byte at a time, so at end of stream it returns fewer than n.
		while (skipped < n && read() >= 0) {
			++skipped;
		}
		return skipped;
	}

	@Override
	public boolean readBoolean() throws IOException {
		return readUnsignedByte() != 0;
	}

	@Override
	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	@Override
	public int readUnsignedByte() throws IOException {
		int b = read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	@Override
	public short readShort() throws IOException {
		return (short) readUnsignedShort();
	}

	@Override
	public int readUnsignedShort() throws IOException {
		int lo = readUnsignedByte();
		// The first byte is the low one: bytes 0x34, 0x12 give 0x1234.
		return lo | (readUnsignedByte() << 8);
	}

	@Override
	public char readChar() throws IOException {
		return (char) readUnsignedShort();
	}

	@Override
	public int readInt() throws IOException {
		int lo = readUnsignedShort();
		// Bytes 78 56 34 12 give a low half of 0x5678 and a high half of 0x1234, so the result is
		// 0x12345678.
		return lo | (readUnsignedShort() << 16);
	}

	@Override
	public long readLong() throws IOException {
		// Without the mask, a low word such as 0xFFFFFFFF would sign-extend to -1 and set every
		// high bit after the OR.
		long lo = readInt() & 0xFFFFFFFFL;
		return lo | ((long) readInt() << 32);
	}

	@Override
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	@Override
	public double readDouble() throws IOException {
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Reads bytes up to a newline, each byte taken as one character.
	 */
	@Override
	public String readLine() throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = read()) >= 0 && c != '\n') {
			// A '\r' is dropped wherever it appears, not only before '\n'.
			if (c != '\r') {
				line.append((char) c);
			}
		}
		// Gives null only at end of stream with nothing read; an empty line "\n" gives "".
		return c < 0 && line.length() == 0 ? null : line.toString();
	}

	/**
	 * The length prefix of modified UTF-8 is big-endian by definition, so it is read as such.
	 */
	@Override
	public String readUTF() throws IOException {
		// The DataInputStream reads from the wrapped stream directly, not through this reader's
		// read methods.
		return DataInputStream.readUTF(new DataInputStream(this.in));
	}
}
