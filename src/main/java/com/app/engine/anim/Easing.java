package com.app.engine.anim;

/**
 * A value set at given times: push sets it from a time on, and valueAt reads the value in force at
 * a time (0 before the first push).
 */
public class Easing {
    private float value;
    private long time = Long.MIN_VALUE;

    public void push(float v, long t) {
        value = v;
        time = t;
    }

    public float valueAt(long t) {
        return (t >= time) ? value : 0.0F;
    }
}
