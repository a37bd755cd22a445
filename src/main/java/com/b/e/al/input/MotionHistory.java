/*
 * Records a pointer's samples (type, timestamp, x, y) in parallel arrays, with the slots handed
 * out by a RingBuffer. A full ring doubles the arrays, up to 1024 entries. It tracks the gesture's
 * start time, the largest distance from the press position, and a velocity taken from the newest
 * samples, which is recomputed only when the dirty flag is set. A sample of type 16 starts a
 * gesture and clears the ring; type 32 clears the flag bits it carries.
 */
package com.b.e.al.input;

import com.b.e.numeric.MathUtils;
import com.b.e.buffer.RingBuffer;

public class MotionHistory {
    private RingBuffer ring;
    private int[] types;
    private long[] timestamps;
    private float[] positions;
    private int newestIndex;
    /**
     * Flag bits held since presses. startTime is taken only when no bits are held.
     */
    private int flags;
    private long startTime;
    private float lastX;
    private float lastY;
    private float maxDeltaX;
    private float maxDeltaY;
    private float velocityX;
    private float velocityY;
    private boolean dirty;
    private boolean ended;
    private boolean suppressed;

    public MotionHistory() {
        allocate(256);
        ring = new RingBuffer(types.length);
        ring.setRejectWhenFull(true);
        dirty = true;
    }

    private void allocate(int size) {
        types = new int[size];
        timestamps = new long[size];
        positions = new float[size * 2];
    }

    /**
     * A second press while other bits are held keeps the original startTime, although it still
     * clears the ring and the reference point.
     */
    public void addSample(int pressed, float x, float y, long timestamp, int flag) {

        if (pressed == 16) {
            lastX = x;
            lastY = y;
            maxDeltaX = 0;
            maxDeltaY = 0;
            ended = false;

            ring.clear();
            if (flags == 0) {
                startTime = timestamp;
            }
            flags |= flag;
        } else if (pressed == 32) {
            flags &= ~flag;
        }

        // Deltas are measured from the position of the last type 16 sample, not from the previous
        // sample.
        float deltaX = Math.abs(x - lastX);
        float deltaY = Math.abs(y - lastY);

        if (deltaX > maxDeltaX) {
            maxDeltaX = deltaX;
        }
        if (deltaY > maxDeltaY) {
            maxDeltaY = deltaY;
        }

        int index = ring.push();
        int size;
        // When the ring is full it grows from 256 to 512 to 1024, copying the arrays at the same
        // indices before the ring is resized. At 1024, rejection is turned off instead, so the
        // retried push can succeed.
        if (index == -1) {
            size = ring.capacity();
            if (size == 1024) {
                ring.setRejectWhenFull(false);
            } else {
                int newSize = MathUtils.clampInt(size * 2, 0, 1024);
                int[] oldTypes = types;
                long[] oldTimestamps = timestamps;
                float[] oldPositions = positions;

                allocate(newSize);

                System.arraycopy(oldTypes, 0, types, 0, oldTypes.length);
                System.arraycopy(oldTimestamps, 0, timestamps, 0, oldTimestamps.length);
                System.arraycopy(oldPositions, 0, positions, 0, oldPositions.length);

                ring.resize(newSize, size);
            }
            index = ring.push();
        }
        types[index] = pressed;
        timestamps[index] = timestamp;
        positions[(index << 1)] = x;
        positions[(index << 1) + 1] = y;
        newestIndex = index;
        dirty = true;
    }

    public final void setSuppressed(boolean apply) {
        suppressed = apply;
    }


    /**
     * When indexAt reports -1, it falls back to the newest written sample.
     */
    public final float getX(int back) {
        int index = ring.indexAt(back);
        if (index == -1) {
            index = newestIndex;
        }
        return positions[(index << 1)];
    }

    /**
     * Leaves lastX, lastY, the maximum deltas and newestIndex as they were.
     */
    void resetHistory() {
        ring.clear();
        startTime = 0;
        flags = 0;
        dirty = true;
        ended = false;
        suppressed = false;
    }

    public final boolean computeDelta(float[] outDelta) {

        // At least two samples are needed. outDelta receives the position at indexAt(0) minus the
        // position at indexAt(1).
        if (ring.size() < 2) {
            return false;
        }

        int newest = ring.indexAt(0);
        int second = ring.indexAt(1);

        float sampleX = positions[newest << 1];
        float sampleY = positions[(newest << 1) + 1];
        outDelta[0] = sampleX - positions[second << 1];
        outDelta[1] = sampleY - positions[(second << 1) + 1];
        return true;
    }

    public final float getY(int back) {
        int index = ring.indexAt(back);
        if (index == -1) {
            index = newestIndex;
        }
        return positions[(index << 1) + 1];
    }

    // axis: 0 = x,1= y
    public float getVelocity(int axis) {
        if (dirty) {
            computeVelocity();
        }
        return axis == 0 ? velocityX : velocityY;
    }

    public float getMaxDelta(int axis) {
        return axis == 0 ? maxDeltaX : maxDeltaY;
    }

    /**
     * Uses at most the first three ring entries, which gives two differences. With timestamps in
     * milliseconds, a move of 10 over 20 ms gives 1000 * 10 / 20 = 500 per second. With fewer than
     * two samples the sums are 0 and the result is 0.
     */
    protected void computeVelocity() {
        int desiredIndex = ring.size();
        int maxI = desiredIndex >= 3 ? 3 : desiredIndex;

        float axisSum = 0;
        float ySum = 0;
        float timeSum = 0;

        for (int i = 0; i < maxI - 1; i++) {
            int newest = ring.indexAt(i);
            int second = ring.indexAt(i + 1);
            axisSum += positions[newest << 1] - positions[second << 1];
            ySum += positions[(newest << 1) + 1] - positions[(second << 1) + 1];
            // Each time gap is truncated to int before it is added.
            timeSum += (int) (timestamps[newest] - timestamps[second]);
        }
        // A zero total, for example from equal timestamps, is replaced by 50 so the division
        // cannot fail.
        if (timeSum == 0) {
            timeSum = 50;
        }
        velocityX = 1000 * axisSum / timeSum;
        velocityY = 1000 * ySum / timeSum;
        dirty = false;
    }

    /**
     * newestIndex survives a clear, so these getters return the last sample written even when the
     * ring is empty.
     */
    public final float getLastX() {
        return positions[newestIndex << 1];
    }

    public final float getLastY() {
        return positions[(newestIndex << 1) + 1];
    }

    public final int getLastType() {
        return types[newestIndex];
    }

    public final long getLastTime() {
        return timestamps[newestIndex];
    }

    /**
     * Time from gesture start to the newest sample; narrowed to int, at most Integer.MAX_VALUE (a
     * release with no press since the last reset counts from startTime 0).
     */
    public final int getDuration() {
        return (int) Math.min(timestamps[newestIndex] - startTime, Integer.MAX_VALUE);
    }

    public final void markEnded() {
        ended = true;
    }

    public final boolean isEnded() {
        return ended;
    }

    public final boolean isSuppressed() {
        return suppressed;
    }
}
