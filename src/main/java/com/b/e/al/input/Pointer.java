/*
 * A MotionHistory tied to one input source by its key, pointerIndex, which is -1 while the pointer
 * is free. It also holds the sequence id and active flag that InputManager sets during dispatch.
 * Coordinates are mapped through Curve objects and rays aimed through Ray3D objects, both picked
 * by currentIndex from the arrays given to setTransforms.
 */
package com.b.e.al.input;

import com.b.e.tag.Keyed;
import com.b.e.q.geom.Ray3D;
import com.game.engine.math.vector.Vector3;
import com.b.e.view.Curve;

public class Pointer extends MotionHistory implements Keyed {
    boolean active;
    private int currentIndex;
    private Ray3D[] transforms;
    private Curve[] mappings;
    private final InputManager owner;
    private int pointerIndex;
    private int sequence;
    private float gain;

    public Pointer(InputManager mgr) {
        owner = mgr;
    }

    @Override
    public final int getKey2() {
        return pointerIndex;
    }

    public final InputManager getOwner() {
        return owner;
    }

    public void setGain(float pv) {
        gain = pv;
    }

    public void setPointerIndex(int type) {
        pointerIndex = type;
    }

    /**
     * Used by acquirePointer when it claims a pointer: the history is cleared before the new key
     * is set.
     */
    void initPointer(int type, int key) {
        super.resetHistory();
        setPointerIndex(type);
        sequence = key;
        active = false;
    }

    /**
     * setTransforms must be called first, and currentIndex must be in range.
     */
    public final void applyDevice(Vector3 normal) {
        transforms[currentIndex].pointAt(normal, gain);
    }

    
    public final void mapPosition(float[] arr) {
        mapPoints(arr, 1, 0);
    }

    /**
     * arr holds size x,y pairs. Pass 1 maps x with easeIn and y with easeOut; any other pass uses
     * easeInOut and easeOutIn.
     */
    public void mapPoints(float[] arr, int size, int pass) {
        int maxI = size * 2;
        for (int i = 0; i < maxI; i+=2) {
            if (pass == 1) {
                arr[i] = mappings[currentIndex].easeIn(arr[i]);
                arr[i + 1] = mappings[currentIndex].easeOut(arr[i + 1]);
            } else {
                arr[i] = mappings[currentIndex].easeInOut(arr[i]);
                arr[i + 1] = mappings[currentIndex].easeOutIn(arr[i + 1]);
            }
        }
    }

    public final void setTransforms(Ray3D[] rayTransforms, Curve[] curves) {
        this.transforms = rayTransforms;
        this.mappings = curves;
    }

    public final int getSequence() {
        return sequence;
    }

    public final void setCurrentIndex(int index) {
        this.currentIndex = index;
    }


    public final void mapVector(float[] arr) {
        mapPoints(arr, 1, 1);
    }

    /**
     * Also frees the key (-1) and zeroes the sequence, so InputManager.reset frees every pointer.
     */
    @Override
    void resetHistory() {
        initPointer(-1, 0);
    }

    /**
     * With scale 40 and maxEvents 250, a pointer counts as stationary when it has moved at most 40
     * on each axis and its duration is at most 250.
     */
    public boolean isStationary() {
        float dx = getMaxDelta(0);
        float dy = getMaxDelta(1);
        float limit = owner.getPixelsPerUnit();
        return (dx <= limit && dy <= limit && getDuration() <= owner.getMaxEvents());
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean isValid() {
        return true;
    }

    // Names other parts of the engine use for existing members.
    public final int getId() {
        return getKey2();
    }

    public final int getState() {
        return getLastType();
    }

    public final long getTime() {
        return getLastTime();
    }

    public final void normalize(float[] arr) {
        mapPosition(arr);
    }

    public final void release() {
        markEnded();
    }
}
