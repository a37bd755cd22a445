/*
 * The contract StateIo drives: writeState writes sections each opened with StateIo.writeTag, and
 * readState is called once per section with that section's tag.
 */
package com.b.e.persist;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An object whose state is written as tagged sections; each section starts with a version tag
 * (StateIo.writeTag) and is read back by readState with that tag.
 */
public interface Persistable {

    public void writeState(DataOutput out) throws IOException;

    public void readState(DataInput in, int version) throws IOException;
}
