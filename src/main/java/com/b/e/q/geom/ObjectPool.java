/*
 * Hands out reusable shapes as a stack. acquire advances a cursor and returns that slot's
 * instance, store fills an empty slot just acquired, and decrement or shrink move the cursor back.
 */
package com.b.e.q.geom;

import com.util.array.PrimitiveArrays;

public class ObjectPool {
    private final int capacity;
    private Shape[] pool;
    private int size = 0;

    public ObjectPool(int capacity) {
        this.capacity = capacity;
    }

    // Returns the instance in the next slot, or null if that slot has never been filled.
    public Shape acquire() {
        // Allocates capacity slots on first use, then doubles the array when every slot is in use.
        if (this.pool == null || this.pool.length == this.size) {
            if (this.pool == null) {
                this.pool = new Shape[this.capacity];
            } else {
                this.pool = (Shape[]) PrimitiveArrays.copyRefsBounded(this.pool, new Shape[this.pool.length * 2]);
            }
        }

        return this.pool[this.size++];
    }

    public Shape store(Shape obj) {
        // Fills the slot the last acquire returned, so it must directly follow an acquire that
        // gave null.
        this.pool[this.size - 1] = obj;
        return obj;
    }

    public void shrink(int count) {
        this.size -= count;
    }

    public void decrement() {
        --this.size;
    }
}
