package com.b.e.u.serial;

import com.util.array.ObjectList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Convenience base for EntityLoader implementations that read or write their
 * payloads through a java.io stream.  Decoding wraps the byte array in a
 * ByteArrayInputStream and delegates the actual parse to readStream;
 * encoding routes through writeStream into a ByteArrayOutputStream.  The
 * streams are closed even on failure.
 */
public abstract class StreamLoader extends EntityLoader {
    /**
     * Reads the supplied input stream and produces zero or more parsed
     * objects.  decode reports the list's size afterwards.
     */
    protected abstract void readStream(InputStream in, ObjectList results) throws IOException;

    /**
     * Default writes nothing, so encodeValue returns null unless overridden.
     */
    protected void writeStream(OutputStream stream, int resourceType, Object payload) throws IOException {
    }

    @Override
    protected final int decode(byte[] rawData, int rawOffset, ObjectList results) throws IOException {
        ByteArrayInputStream input = null;

        int decodedCount;
        try {
            // Reads from rawOffset to the end of the array; the length given to loadObject is not
            // applied.
            input = new ByteArrayInputStream(rawData, rawOffset, rawData.length - rawOffset);
            this.readStream(input, results);
            // The count is the list's total size, including anything already in it before
            // readStream ran.
            decodedCount = results.size();
        } finally {
            if (input != null) {
                input.close();
            }
        }

        return decodedCount;
    }

    @Override
    protected final byte[] encodeValue(int resourceType, Object payload) throws IOException {
        byte[] output = null;
        ByteArrayOutputStream byteStream = null;

        try {
            byteStream = new ByteArrayOutputStream();
            this.writeStream(byteStream, resourceType, payload);
            // An empty write yields null rather than a zero-length array.
            if (byteStream.size() > 0) {
                output = byteStream.toByteArray();
            }
        } finally {
            if (byteStream != null) {
                byteStream.close();
            }
        }

        return output;
    }
}
