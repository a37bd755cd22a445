/*
 * Values that are not Pickable are ignored, and offer returns 0 for every value.
 */
package com.b.e.q.scene;

import com.core.util.Sink;

/**
 * Invalidates every offered {@link Pickable}.
 */
public class PickInvalidator extends Sink {
    @Override
    public int offer(Object value) {
        if (value instanceof Pickable) {
            Pickable pickable = (Pickable) value;
            pickable.invalidate();
        }
        return 0;
    }
}
