/*
 * A queued pointer sample: position, a device index that dispatch uses as the pointer key, flag
 * bits passed to addSample, a tap count in state, and an optional ray. dispatchEvent fills in the
 * pointer.
 */
package com.b.e.al.input;

import com.b.e.q.geom.Ray3D;

public class PointerEvent extends DeviceEvent {
    int deviceIndex;
    int buttonIndex;
    int state;
    float startX;
    float startY;
    Pointer pointer;

    Ray3D points;

    public PointerEvent(InputManager mgr) {
        super(mgr);
        points = new Ray3D();
    }

    public final void applyPointsTo(Ray3D rayTransform) {
        rayTransform.set(points);
    }

    public final Pointer getPointer() {
        return pointer;
    }

    public final int getState() {
        return state;
    }
}
