/*
 * Base allocator that returns a direct ByteBuffer of the requested size and ignores the tag
 * string. dispose and clearBuffer do nothing, and register is left to subclasses.
 */
package com.b.e.buffer2;

import com.util.array.ObjectList;
import com.core.util.Disposable;

import java.nio.ByteBuffer;

public abstract class DirectBufferAllocator implements BufferAllocator, Disposable {
    private ObjectList freeList = new ObjectList(256);
    private ObjectList usedList = new ObjectList(256);

    @Override
    public void dispose() {
    }

    @Override
    public ByteBuffer allocate(int i, String str) {
        return ByteBuffer.allocateDirect(i);
    }

    @Override
    public void clearBuffer(ByteBuffer byteBuffer) {
    }
}
