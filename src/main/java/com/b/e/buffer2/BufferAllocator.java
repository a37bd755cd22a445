/*
 * Pluggable strategy that creates buffers, registers them and clears them.
 */
package com.b.e.buffer2;

import java.nio.ByteBuffer;

public interface BufferAllocator {
    ByteBuffer allocate(int i, String str);

    void register(ByteBuffer byteBuffer);

    void clearBuffer(ByteBuffer byteBuffer);
}
