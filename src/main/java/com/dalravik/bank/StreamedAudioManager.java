/*
 * Audio manager that builds a RenderTable for kind 1401 and casts the extra argument to Integer.
 * Every other kind goes to the superclass.
 */
package com.dalravik.bank;

import com.b.e.engine.GameEngine;

public class StreamedAudioManager extends AudioManager2 {
    protected StreamedAudioManager(GameEngine engine) {
        super(engine);
    }

    @Override
    protected Object createInstance(int i, int i2, Object obj) {
        Object obj2;
        if (i != 1401) {
            obj2 = null;
        } else {
            obj2 = new RenderTable(this, getRoot(), (Integer) obj);
        }
        return obj2 == null ? super.createInstance(i, i2, obj) : obj2;
    }
}
