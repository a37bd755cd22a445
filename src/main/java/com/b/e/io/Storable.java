package com.b.e.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An object that saves its state to a stream and reads it back, as records in a resource bank.
 */
public interface Storable {

	/**
	 * Reads the state written by {@link #writeTo(DataOutput)}.
	 */
	void readFrom(DataInput input) throws IOException;

	/**
	 * Writes the state so that {@link #readFrom(DataInput)} can restore it.
	 */
	void writeTo(DataOutput output) throws IOException;
}
