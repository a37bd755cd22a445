/*
 * Keeps a grid of float rows next to the candidates a ValueSink collects, ordered by each row's
 * first value, so the candidate list and the rows stay in step. insertCandidate stores a candidate
 * and then does one of three things: places its row in sorted position, keeps only the lower row
 * when the contents are a single object, or appends it. setup resets the parent and empties the
 * grid, so it must run before a new round of inserts.
 */
package com.b.e.q.geom;

import com.util.array.GridPool;
import com.util.array.ObjectList;
import com.core.util.Filter;
import com.core.util.ValueSink;

public class ContactCache extends ValueSink {
    private final GridPool cache;
    private float epsilon;

    public ContactCache() {
        this(1, 4);
    }

    protected ContactCache(int columns, int rows) {
        // Tolerance for comparing first values. Rows within 2e-5 above the new key count as not
        // greater, so the new row goes after them.
        this.epsilon = 2.0E-5F;
        this.cache = new GridPool(columns * rows, rows * columns * 2, columns);
    }

    public int insertCandidate(Object candidate, float[] values) {
        Object contents = this.getContents();
        int stored = this.store(candidate);
        int stride = this.cache.getWidth();
        if(contents instanceof ObjectList) {
            ObjectList list = (ObjectList)contents;
            int size = list.size();
            if(size != 1) {
                float key = values[0];

                int slot;
                // Scans the first size-1 rows and stops at the first row whose first value is at
                // least key+epsilon. Example: stored keys 1.0 and 3.0 with new key 2.0 stop at
                // slot 1.
                for(slot = 0; slot < size - 1 && this.cache.getValue(slot, 0) - key < this.epsilon; ++slot) {
                    ;
                }

                // When such a row exists, the new row is inserted before it, the list is shortened
                // by one, and the candidate is reinserted at the same slot.
                if(slot < size - 1) {
                    this.cache.insertRange(values, 0, stride, slot * stride);
                    list.setSize(size - 1);
                    list.insert(candidate, slot);
                    return stored;
                }
            }
        } else if(this.cache.size() != 0) {
            // Non-list contents keep a single row, which is replaced only when the new first value
            // is smaller.
            if(values[0] < this.cache.getValue(0, 0)) {
                this.cache.setRange(values, 0, stride, 0);
            }

            return stored;
        }

        // Reached for an empty grid, a one-element list, or a key not below any scanned row; the
        // row is appended.
        this.cache.addAll(values, 0, stride);
        return stored;
    }

    @Override
    public void setup(ObjectList list, Filter filter, int flags) {
        super.setup(list, filter, flags);
        this.cache.clear();
    }

    public final GridPool getCache() {
        return this.cache;
    }
}
