/*
 * Manages slot numbers only. A free stack hands out slots, and order records the taken slots as a
 * circular queue of count entries starting at head. push pops a free slot and appends it at the
 * tail. poll returns the head slot to the free stack. indexAt reads backwards from the tail, and
 * resize rebuilds both arrays. Callers keep their data in their own arrays, indexed by these
 * slots.
 */
package com.b.e.buffer;

/**
 * A ring of slot numbers for arrays the caller keeps: push hands out the slot for a new newest
 * entry, poll gives back the oldest one. Slot numbers stay valid when the ring grows.
 */
public class RingBuffer {
    /**
     * Taken slots from the oldest on, as a ring starting at head.
     */
    private int[] order;
    /**
     * Free slots; the last one is handed out next.
     */
    private int[] free;
    private int head;
    private int count;
    private int freeCount;
    private boolean rejectWhenFull = true;

    public RingBuffer(int capacity) {
        order = new int[capacity];
        free = new int[capacity];
        clear();
    }

    public int capacity() {
        return order.length;
    }

    public int size() {
        return count;
    }

    /**
     * When set (the default), push on a full ring fails; otherwise it drops the oldest entry and
     * reuses its slot.
     */
    public void setRejectWhenFull(boolean reject) {
        rejectWhenFull = reject;
    }

    /**
     * Frees every slot; slot 0 is handed out first again.
     */
    public void clear() {
        int capacity = order.length;
        for (int i = 0; i < capacity; i++) {
            // Filled in reverse: capacity 3 gives free [2,1,0], so pops from the end hand out 0,
            // 1, 2 in turn.
            free[i] = capacity - 1 - i;
        }
        freeCount = capacity;
        head = 0;
        count = 0;
    }

    /**
     * Returns the slot of a new newest entry, or -1 when the ring is full and rejects.
     */
    public int push() {
        if (freeCount == 0) {
            // With capacity 0 there is nothing to drop, so push fails even when not rejecting.
            if (rejectWhenFull || count == 0) {
                return -1;
            }
            poll();
        }
        int slot = free[--freeCount];
        // The tail position wraps: head 2, count 2 and length 3 give index 1.
        order[(head + count) % order.length] = slot;
        count++;
        return slot;
    }

    /**
     * Removes the oldest entry and returns its slot, or -1 when the ring is empty.
     */
    public int poll() {
        if (count == 0) {
            return -1;
        }
        int slot = order[head];
        head = (head + 1) % order.length;
        count--;
        free[freeCount++] = slot;
        return slot;
    }

    /**
     * Slot of the back-th newest entry (0 is the newest), or -1 when back is not below size.
     */
    public int indexAt(int back) {
        if (back >= count) {
            return -1;
        }
        // back 0 reads the tail: head 1, count 3 and length 4 give (1+3-1)%4 = 3.
        return order[(head + count - 1 - back) % order.length];
    }

    /**
     * Grows to newCapacity; the taken slots keep their numbers and order, and the slots from
     * oldCapacity on become free, lowest first.
     */
    public void resize(int newCapacity, int oldCapacity) {
        int[] newOrder = new int[newCapacity];
        // Taken slots are unrolled so the oldest sits at index 0, which is why head resets to 0
        // below.
        for (int i = 0; i < count; i++) {
            newOrder[i] = order[(head + i) % order.length];
        }
        int[] newFree = new int[newCapacity];
        System.arraycopy(free, 0, newFree, 0, freeCount);
        // New slots are pushed from highest down so the lowest ends on top of the stack: old
        // capacity 2 and new capacity 4 push 3, then 2.
        for (int slot = newCapacity - 1; slot >= oldCapacity; slot--) {
            newFree[freeCount++] = slot;
        }
        order = newOrder;
        free = newFree;
        head = 0;
    }
}
