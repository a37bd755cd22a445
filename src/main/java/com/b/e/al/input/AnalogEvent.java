/*
 * A pooled analog input sample that carries four axis values and its own orientation array,
 * created once by Quaternion.create and refilled on each enqueue.
 */
package com.b.e.al.input;

import com.b.e.q.math.Quaternion;

public class AnalogEvent extends DeviceEvent {
    float dx;
    float dy;
    float dz;
    float dw;
    final float[] matrix;

    public AnalogEvent(InputManager inmanager) {
        super(inmanager);
        matrix = Quaternion.create();
    }
}
