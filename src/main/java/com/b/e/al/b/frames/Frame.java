/*
 * A device event that carries a timestamp and an integer kind code.
 */
package com.b.e.al.b.frames;

import com.b.e.al.input.DeviceEvent;
import com.b.e.al.input.InputManager;

public class Frame extends DeviceEvent {
    
    public long stamp;
    public int kind;
    
    public Frame(InputManager layer) {
        super(layer);
    }
    
}
