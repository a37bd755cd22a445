/*
 * Frames state as length-prefixed bytes. writeState buffers an object's output to learn its size,
 * then writes the length followed by the bytes. readState reads exactly that many bytes and runs
 * readSections over them. Inside a record, each section's int tag is read and passed to
 * Persistable.readState, which must consume exactly that section or the next tag is misread.
 */
package com.b.e.persist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads and writes Persistable state. An object's sections are framed by their byte length, so
 * a nested object reads exactly what it wrote, and each section inside is handed to readState
 * with the tag that opened it.
 */
public abstract class StateIo {

    /** Opens a section of the given version. */
    public static void writeTag(DataOutput out, int version) throws IOException {
        out.writeInt(version);
    }

    /** Writes the object's sections, preceded by their length. */
    public static void writeState(Persistable obj, DataOutput out) throws IOException {
        // Buffering is needed because the length goes before the bytes and is not known until the
        // object has written everything.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        obj.writeState(data);
        data.flush();
        out.writeInt(bytes.size());
        out.write(bytes.toByteArray());
    }

    /** Reads what writeState wrote: every section is passed to readState with its tag. */
    public static void readState(Persistable obj, DataInput in) throws IOException {
        // A negative stored length makes this allocation throw NegativeArraySizeException.
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        readSections(obj, new DataInputStream(new ByteArrayInputStream(bytes)));
    }

    /** Reads tagged sections until the stream ends: a whole record, as the object's writeState wrote it. */
    public static void readSections(Persistable obj, DataInput in) throws IOException {
        while (true) {
            int version;
            try {
                version = in.readInt();
            } catch (EOFException end) {
                return;
            }
            obj.readState(in, version);
        }
    }
}
