/*
 * Collects int values in a growable local buffer and sends them to an IntArrayAccess target on one
 * channel as a single batch write. It can also read values back from that channel one at a time.
 * transfer either moves a slot's index out into the buffer and leaves the sentinel in the slot, or
 * reads a value in from the target and reports whether it differs from the sentinel. Pushed values
 * reach the target only when flush or flushIfNeeded runs.
 */
package com.b.e.buffer;

import com.util.array.ObjectList;
import com.util.array.PrimitiveArrays;

public class BufferedIntWriter {
    private static final int[] scratch = new int[1];
    private final IntArrayAccess target;
    private final int channel;
    private final int sentinel;
    private int[] buffer = new int[32];
    private int count;

    public BufferedIntWriter(IntArrayAccess target, int channel, int sentinel) {
        this.target = target;
        this.channel = channel;
        this.sentinel = sentinel;
    }

    public final int readNext() {
        this.target.readInto(this.channel, scratch, 0, 1);
        return scratch[0];
    }

    public void push(int value) {
        // Locks on the writer itself, so pushes, resizes and flushes share one monitor.
        synchronized (this) {
            if (this.buffer.length == this.count) {
                // Capacity doubles only when every slot is full, so the 33rd push grows the array
                // from 32 to 64.
                int[] next = new int[this.buffer.length * 2];
                next = PrimitiveArrays.copyIntsBounded(this.buffer, next);
                this.buffer = next;
            }

            this.buffer[this.count++] = value;
        }
    }

    public void pushAll(ObjectList slots, boolean detach) {
        int slotCount = slots.size();

        for (int i = 0; i < slotCount; ++i) {
            IndexedSlot slot = (IndexedSlot) slots.get(i);
            this.transfer(slot, detach);
        }

    }

    public boolean transfer(IndexedSlot slot, boolean detach) {
        if (detach) {
            int next = this.readNext();
            slot.setIndex(next);
            return next != this.sentinel;
        } else {
            this.push(slot.getIndex());
            slot.setIndex(this.sentinel);
            return true;
        }
    }

    public void flush() {
        synchronized (this) {
            // Only the first count entries are written, and the same array is kept for later
            // pushes, so a flush allocates nothing.
            this.target.writeFrom(this.channel, this.buffer, 0, this.count);
            this.count = 0;
        }
    }

    public void flushIfNeeded() {
        if (this.count > 0) {
            this.flush();
        }

    }
}
