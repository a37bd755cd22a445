/*
 * Tracks a flags bitfield for one target under an InputManager context, and preallocates math
 * scratch objects for each instance. The constructor stores the context, the target and the
 * ownership flag. It then takes a fresh id from context.nextId() as the version and calls reset.
 * reset passes 7152 with true through setStateFlag. setStateFlag gives the current flags, the flag
 * and the value to BitUtils.combineFlags and keeps whatever that returns.
 */
package com.b.e.al.b.state;

import com.util.array.ObjectList;
import com.app.bits.BitUtils;
import com.b.e.al.input.InputManager;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.math.Quaternion;
import com.b.e.q.transform2.Matrix4;
import com.game.engine.math.vector.Vector3;

public class StateTracker {
    
    /**
     * These scratch objects are created once per tracker and are never reassigned, because every
     * one of them is final.
     */
    private final boolean[] slotFlags = new boolean[4];
    private final Vector3 vertexBuffer = new Vector3();
    private final float[] matrices = Quaternion.create();
    private final Vector3 bounds = new Vector3();
    private final Rect2D inputs = new Rect2D();
    private final BoundingBox2 pass = new BoundingBox2();
    private final Matrix4 colorState = new Matrix4();
    private final Matrix4 depthState = new Matrix4();
    private final Vector3 mesh = new Vector3();
    private final Ray3D stencilState = new Ray3D();
    
    private int version;
    private int flags;
    private int frame = 0;
    private ObjectList buffers = new ObjectList(2, 2);
    
    private final InputManager context;
    private final int target;
    private final boolean ownsContext;
    
    public StateTracker(InputManager context, int target, boolean ownsContext) {
        this.context = context;
        this.target = target;
        this.ownsContext = ownsContext;
        // The id is taken before reset runs, so each tracker gets its own id even before any flags
        // are set.
        this.version = context.nextId();
        reset();
    }
    
    public void reset() {
        setStateFlag(7152, true);
    }
    
    public void setStateFlag(int flag, boolean value) {
        this.flags = BitUtils.combineFlags(this.flags, flag, value);
    }
    
}
