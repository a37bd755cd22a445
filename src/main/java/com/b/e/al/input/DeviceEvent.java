/*
 * The base type for queued input events: a Poolable that keeps its owning InputManager and a slot,
 * where InputManager stores a sequence or event id.
 */
package com.b.e.al.input;

import com.app.pool.Poolable;

public class DeviceEvent extends Poolable {

    private final InputManager manager;
    public int slot;

    public DeviceEvent(InputManager mgr) {
        manager = mgr;
    }
}
