/*
 * A Filter that accepts a candidate EventFilter when that filter accepts the event stored by
 * setTarget. Any other object passed in fails the cast.
 */
package com.b.e.al.input;

import com.app.pool.Poolable;
import com.core.util.Filter;

public class EventTargetFilter extends Filter {
    private Poolable target;

    public void setTarget(Poolable seq) {
        target = seq;
    }

    @Override
    public final boolean accepts(Object obj) {
        return ((EventFilter) obj).accepts(target);
    }
}
