/*
 * Keeps two subscription counters and a ring of eight reusable slots that carry data to an input
 * manager. setCount calls onCountChanged only when a counter moves from 0 to 1 or from 1 to 0, and
 * applyAll applies setCount to each index in a list. flush and discard announce every nonzero
 * counter again, as subscribed or as unsubscribed, without changing any counter. enqueue copies a
 * tagged float array into the next slot and offers that slot to the sink. Subclasses override
 * onCountChanged, and dispose and onValue do nothing here.
 */
package com.b.e.al.b.pipeline;

import com.util.array.IntList;
import com.b.e.al.input.InputManager;
import com.core.util.Disposable;
import com.core.util.IntTarget;

public abstract class Pipeline implements Disposable, IntTarget {
    
    /**
     * Ring buffer. writeIndex wraps from 8 back to 0 and moves forward only when the sink accepts
     * a slot.
     */
    private Slot[] slots = new Slot[8];
    private int writeIndex;
    protected final int[] counts = new int[2];
    protected final InputManager sink;
    
    public Pipeline(InputManager sink) {
        this.sink = sink;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot();
        }
    }
    
    private void flushAll(boolean active) {
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                onCountChanged(i, active);
            }
        }
    }
    
    @Override
    public void dispose() {
    }

    public void flush() {
        flushAll(true);
    }
    
    protected void onCountChanged(int index, boolean subscribe) {
    }
    
    /**
     * The call writes only when the slot at writeIndex is pooled. Otherwise the values are dropped
     * and nothing moves forward.
     */
    protected final void enqueue(int tag, long time, float[] values) {
        Slot slot = slots[writeIndex];
        if (slot.pooled) {
            slot.index = 16384;
            slot.timestamp = time;
            slot.tag = tag;
            int size = values.length;
            // The buffer is replaced only when it is too short, so a longer old array keeps stale
            // entries. For example, 5 values followed by 3 values leaves entries 3 and 4 from the
            // earlier call.
            if (slot.values == null || slot.values.length < size) {
                slot.values = new float[size];
            }
            System.arraycopy(values, 0, slot.values, 0, size);
            // If the sink rejects the slot, writeIndex stays where it is and the same slot is
            // filled again on the next call.
            if (sink.offer(slot)) {
                writeIndex++;
                if (writeIndex == slots.length) {
                    writeIndex = 0;
                }
            }
        }
    }
    
    public void applyAll(IntList values, boolean active) {
        int size = values.size();
        for (int i = 0; i < size; i++) {
            int value = values.get(i);
            setCount(value, active);
        }
    }
    
    @Override
    public void onValue(int value) {
    }
    
    public void discard() {
        flushAll(false);
    }

    /**
     * index must be 0 or 1. Subscribing twice takes the counter from 0 to 1 (one callback) and
     * then to 2 (no callback). Two unsubscribes are needed before the false callback fires.
     */
    public final void setCount(int index, boolean subscribe) {
        if (subscribe) {
            int value = counts[index];
            counts[index]++;
            if (value == 0) {
                onCountChanged(index, true);
            }
        } else {
            // Each unsubscribe must balance an earlier subscribe. One made at zero takes the
            // counter to -1 and fires nothing.
            counts[index]--;
            if (counts[index] == 0) {
                onCountChanged(index, false);
            }
        }
    }
    
}
