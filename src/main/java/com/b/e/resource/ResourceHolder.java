package com.b.e.resource;

/**
 * Holds two values, plus an extra object that can be set.
 */
public class ResourceHolder {
    /**
     * Only getters for the first two and a setter for extra exist here.
     */
    private Object first, second, extra;

    public final Object getFirst() {
        return first;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public final Object getSecond() {
        return second;
    }
}
