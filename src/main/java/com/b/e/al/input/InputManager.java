/*
 * Gathers device input into fixed pools of reused event objects and queues them in one of two ring
 * buffers of 20 slots. Producers call enqueueButton, enqueueAnalog, enqueueMotion or offer, and
 * these push into whichever buffer is active. Each onValue swaps the active buffer, then drains
 * the old one through dispatchEvent. Dispatch folds pointer samples into Pointer histories, pairs
 * button presses with releases in three parallel lists, and hands events the EventFilter accepts
 * to its setSequence. Each push and drain locks the buffer object it uses. The settings filled by
 * configureDefaults decide how many pointers and trackers the constructor allocates.
 */
package com.b.e.al.input;

import com.app.bits.FlagSet;
import com.app.log.Preconditions;
import com.app.pool.Poolable;
import com.app.pool.Recycler;
import com.b.e.al.b.frames.Frame;
import com.b.e.al.b.pipeline.Pipeline;
import com.b.e.al.b.stages.Stage;
import com.b.e.al.b.state.StateTracker;
import com.b.e.buffer.RingBuffer;
import com.b.e.engine.GameEngine;
import com.b.e.tag.TagUtils;
import com.b.e.props.PropertyBag;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.math.Quaternion;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.Transform;
import com.b.e.view.ControlBase;
import com.core.util.Disposable;
import com.core.util.IntTarget;
import com.util.array.IntList;
import com.util.array.LongArray;

import java.util.Enumeration;

public abstract class InputManager extends FlagSet  implements Disposable, IntTarget {
    /**
     * Static; each construction overwrites it, so getInstance returns the manager built most
     * recently.
     */
    private static InputManager instance;
    private final Object owner;
    private final GameEngine environment;
    private final Pointer[] pointers;
    private final StateTracker[] devices;
    /**
     * Always one of buffers[0] or buffers[1]. Producers push here, and onValue flips it to the
     * other buffer before draining.
     */
    private RingBuffer activeBuffer;
    private RingBuffer[] buffers;
    /**
     * eventLists[i] runs parallel to buffers[i]: the slot index that push returns is where the
     * queued event is stored.
     */
    private Poolable[][] eventLists;
    /**
     * buttonIdMap, buttonState and analogIds are parallel lists that are added to and removed from
     * together: a held button id, state 1, and the timestamp of its press.
     */
    private IntList buttonIdMap;
    private IntList buttonState;
    private LongArray analogIds;
    /**
     * Fixed pools used round robin. A pool entry is filled only while its pooled flag is set, and
     * tryEnqueue clears that flag once the entry is queued.
     */
    private Frame[] buttonEvents;
    private AnalogEvent[] analogEvents;
    private PointerEvent[] motionEvents;
    private EventFilter filter;
    /**
     * Each cursor moves to the next pool entry only after a successful enqueue, and wraps to 0 at
     * the pool length.
     */
    private int buttonCursor;
    private int analogCursor;
    private int motionCursor;
    private final PointerEnumeration pointerEnumeration;
    /**
     * Movement limit that Pointer.isStationary reads through getPixelsPerUnit. It starts at 40,
     * and setAspect sets it to 40 times the aspect.
     */
    private float scale;
    private float aspect;
    private Pipeline controller;
    private ControlBase device;
    private Stage alternateController;
    private int counter;
    /**
     * Duration limit that Pointer.isStationary compares against getDuration.
     */
    private final int maxEvents;
    /**
     * Long.MIN_VALUE means nothing has been seen yet, and isRecent returns false for it.
     * lastPressTime is updated by pointer events, lastTouchTime by button events.
     */
    private long lastPressTime;
    private long lastTouchTime;
    private final Matrix4 matrix;
    private float gain;
    protected long lastTime;
    protected PropertyBag settings;

    protected InputManager(GameEngine eng, Object ctx) {
        buttonIdMap = new IntList(16, 32);
        buttonState = new IntList(16, 32);
        analogIds = new LongArray(16, 32);
        buttonEvents = new Frame[8];
        analogEvents = new AnalogEvent[16];
        motionEvents = new PointerEvent[16];
        pointerEnumeration = new PointerEnumeration();
        scale = 40.0F;
        matrix = new Matrix4();
        gain = 1.0F;
        maxEvents = 250;
        lastPressTime = Long.MIN_VALUE;
        lastTouchTime = Long.MIN_VALUE;
        buffers = new RingBuffer[2];
        eventLists = new Poolable[2][];
        instance = this;
        environment = eng;
        owner = ctx;
        // The settings must be filled here, because NUM_POINTERS_MAX and NUM_TRACKED_CONTROLLERS
        // are read from them below. With the default values both are 0, so no pointers or trackers
        // are created.
        configureDefaults(settings = new PropertyBag(8));
        getEntryData(2);
        getEntryData(64);
        // getEntryData(32) is called only when the setting reports no tracked controllers.
        if (getSettings().getIntValue("NUM_TRACKED_CONTROLLERS") == 0) {
            getEntryData(32);
        }
        int maxPointers;
        int maxDevices;
        int i;
        int trackedControllers;
        for (i = 0; i < buffers.length; i++) {
            // When push finds the buffer full it returns -1, and tryEnqueue then reports failure
            // so the event is dropped.
            buffers[i] = new RingBuffer(20);
            (buffers[i]).setRejectWhenFull(true);
            eventLists[i] = new Poolable[20];
        }
        activeBuffer = buffers[0];

        for (i = 0; i < buttonEvents.length; i++) {
            buttonEvents[i] = new Frame(this);
        }

        for (i = 0; i < analogEvents.length; i++) {
            analogEvents[i] = new AnalogEvent(this);
        }

        for (i = 0; i < motionEvents.length; i++) {
            motionEvents[i] = new PointerEvent(this);
        }

        maxPointers = settings.getIntValue("NUM_POINTERS_MAX");
        pointers = new Pointer[maxPointers];
        for (i = 0; i < maxPointers; ++i) {
            pointers[i] = new Pointer(this);
            // Pointer.resetHistory also sets the key to -1, so every pointer starts free, which is
            // what acquirePointer looks for.
            pointers[i].resetHistory();
        }

        maxDevices = settings.getIntValue("NUM_TRACKED_CONTROLLERS");
        devices = new StateTracker[maxDevices];
        for (i = 0, trackedControllers = maxDevices; i < trackedControllers; ++i) {
            // Tracker i gets the key complement(i), for example 0 gives -1 and 2 gives -3. It is
            // flagged primary only when i equals getPrimaryIndex, which is 1.
            devices[i] = createPointerSlot(i);
        }

    }

    private int getPrimaryIndex() {
        return 1;
    }

    /**
     * Returns the pointer already keyed to type. Otherwise it takes a free pointer (key -1), then
     * one whose newest sample type is 64, then the one with the oldest newest timestamp, and
     * reinitializes it with the type and sequence, which clears its history.
     */
    private Pointer acquirePointer(int type, int sequence) {
        Pointer back = (Pointer) TagUtils.findByKey(pointers, type);

        if (back == null) {
            back = (Pointer) TagUtils.findByKey(pointers, -1);
            int index = -1;
            Pointer pointer;

            if (back == null) {
                for (int i = 0; i < pointers.length; ++i) {
                    if (pointers[i].getLastType() == 64) {
                        back = pointers[i];
                        break;
                    }
                }

                if (back == null) {
                    // Starting at Long.MAX_VALUE lets the first pointer win. On equal times the
                    // lowest index is kept because the test is strict.
                    long oldest = Long.MAX_VALUE;
                    for (int i = 0; i < pointers.length; i++) {
                        pointer = pointers[i];
                        long lastFlush = pointer.getLastTime();
                        if (lastFlush < oldest) {
                            index = i;
                            oldest = lastFlush;
                        }
                    }
                    back = pointers[index];
                }
            }
            back.initPointer(type, sequence);
        }

        return back;
    }

    /**
     * Fills the next PointerEvent from the pool. If that entry is still queued (pooled is false),
     * the input is dropped and the cursor stays put. A non-null ray is copied into the event and
     * marks bit 8 in its flags.
     */
    private final void enqueueFrame(int type, long timestamp,
                                    int flags, int sequence,
                                    int pointerIndex, float x, float y,
                                    int buttons, int tapCount,
                                    Ray3D rayTransform, RingBuffer buffer) {

        PointerEvent frame = motionEvents[motionCursor];

        if (frame.pooled) {
            frame.index = type;
            frame.timestamp = timestamp;
            frame.slot = sequence;
            frame.deviceIndex = pointerIndex;
            frame.startX = x;
            frame.startY = y;
            frame.buttonIndex = buttons;

            // tapCount is stored as the event state; enqueueMotion passes Integer.MIN_VALUE.
            frame.state = tapCount;

            if (rayTransform != null) {
                frame.points.set(rayTransform);
                flags |= 8;
            }
            frame.generation = flags;

            // The cursor does not move when the buffer rejects the event, so the same entry is
            // tried again on the next call.
            if (tryEnqueue(frame, buffer)) {
                motionCursor++;

                if (motionCursor == motionEvents.length) {
                    motionCursor = 0;
                }
            }
        }
    }

    /**
     * Dispatches exactly as many events as the buffer held on entry, and clears each array slot so
     * that a later reset does not find an event that was already dispatched.
     */
    private void releaseEvents(RingBuffer buffer, Poolable[] poolables) {
        int index;
        for (int i = buffer.size(); i > 0; i--) {
            index = buffer.poll();
            dispatchEvent(poolables[index]);
            poolables[index] = null;
        }
    }

    /**
     * Pushes under the buffer's lock. On success it clears pooled and stores the event in the
     * array that matches the buffer, chosen by identity.
     */
    private boolean tryEnqueue(Poolable event, RingBuffer buffer) {
        int index = -1;
        int bufferIndex;
        synchronized (buffer) {
            index = buffer.push();
            if (index != -1) {
                bufferIndex = buffer == buffers[0] ? 0 : 1;
                event.pooled = false;
                eventLists[bufferIndex][index] = event;
            }
        }
        return (index != -1);
    }

    /**
     * Equals the bitwise NOT, -(v+1): 0 gives -1 and 3 gives -4.
     */
    private static final int complement(int iVal) {
        return -(iVal + 1);
    }

    /**
     * Runs while a drain holds the lock of the buffer being drained. Any event it queues through
     * enqueueMotion goes to the new active buffer, so it is dispatched on the next onValue.
     */
    private void dispatchEvent(Poolable event) {
        Pointer pointer = null;
        boolean forward = true;

        if (event instanceof PointerEvent) {
            PointerEvent frame = (PointerEvent) event;
            pointer = acquirePointer(frame.deviceIndex, frame.slot);
            frame.pointer = pointer;

            pointer.addSample(frame.index, frame.startX, frame.startY, frame.timestamp, frame.buttonIndex);
            // Bit 4 of the event flags sets the pointer's active state.
            pointer.active = (event.generation & 4) != 0;

            // A type 32 event from a stationary pointer queues a type 256 event that carries bit
            // 2, and bit 2 is removed from this event. The history is therefore reset when the 256
            // event is dispatched, not now. For example, flags 6 give a 256 event with flags 6,
            // and this event keeps 4.
            if (event.index == 32 && pointer.isStationary()) {
                enqueueMotion(256, event.timestamp, frame.generation | 2, frame.slot, frame.deviceIndex, frame.startX, frame.startY, frame.buttonIndex);
                frame.generation = frame.generation & ~2;
            }

            lastPressTime = event.timestamp;
        } else if (event instanceof Frame) {
            Frame frame = (Frame) event;
            int eventId = frame.kind;

            // Type 1 is a press. An unknown id is recorded as held together with its press time. A
            // repeated press while the state is already 1 is forwarded only if hasAnyFlag(2).
            if (frame.index == 1) {
                int index = buttonIdMap.indexOf(eventId);

                if (index == -1) {
                    buttonIdMap.add(eventId);
                    buttonState.add(1);
                    analogIds.add(event.timestamp);
                } else if (buttonState.get(index) != 1) {
                    buttonState.set(index, 1);
                } else {
                    forward = hasAnyFlag(2);
                }
            } else if (frame.index == 2) {
                int index = buttonIdMap.indexOf(eventId);

                if (index != -1) {
                    frame.stamp = analogIds.get(index);
                    buttonIdMap.removeIndex(index);
                    buttonState.removeIndex(index);
                    analogIds.removeIndex(index);
                }
            }

            lastTouchTime = event.timestamp;
        }

        // filter must be non-null here; onValue drains only when a filter is set.
        if (forward && filter.accepts(event)) {
            filter.setSequence(event);
        }

        if (pointer != null && (event.generation & 2) != 0) {
            pointer.resetHistory();
        }

        // The event goes back into the pool cycle, so whatever the filter needs has to be read
        // during setSequence.
        event.reset();
    }

    private Pointer getPointer(int type) {
        return (Pointer) TagUtils.findByKey(pointers, type);
    }

    public static InputManager getInstance() {
        return instance;
    }

    /**
     * Maps four device codes to 0 to 3, for example 65537 gives 3. Any other code gives -1.
     */
    public static final int mapDeviceType(int deviceIndex) {
        int type;

        switch (deviceIndex) {
            case 65536:
                type = 1;
                break;
            case 65539:
                type = 0;
                break;
            case 65537:
                type = 3;
                break;
            case 65538:
                type = 2;
                break;
            default:
                type = -1;
                break;
        }

        return type;
    }

    /**
     * True for the three extra codes listed, or for any code that mapDeviceType maps.
     */
    public static final boolean isSupportedType(int deviceMask) {
        return (deviceMask == 65541 ||
                deviceMask == -2147483645 ||
                deviceMask == -2147483644 ||
                (mapDeviceType(deviceMask) != -1));
    }

    /**
     * Returns the first index at or after start whose pointer holds a key other than -1 and whose
     * newest sample type is not 32, or -1 if there is none.
     */
    private int findNextPointer(int start) {
        int result = -1;

        Pointer pointer;

        for (int i = start; i < pointers.length; ++i) {
            pointer = pointers[i];
            if (pointer.getKey2() != -1 && pointer.getLastType() != 32) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public void dispose() {
        // reset runs first, while the controllers still exist, so the queued events are recycled
        // before the controllers are disposed.
        reset();
        if (controller != null) {
            controller.dispose();
            controller = null;
        }
        if (alternateController != null) {
            alternateController.dispose();
            alternateController = null;
        }
    }

    public void setGain(float pv) {
        gain = pv;
    }

    protected void setAspect(float viewWidth, float viewHeight) {
        // scale tracks the aspect: a 360 by 180 view gives aspect 2 and scale 80.
        aspect = viewWidth / viewHeight;
        scale = 40 * aspect;
    }

    /**
     * Same pooling rule as enqueueFrame, but the event goes into the active buffer through offer.
     * A null matrix gives the event an identity array.
     */
    public final void enqueueAnalog(int type, long timestamp,
                                    int generation, int slot,
                                    float dx, float dy, float dz, float dw, float[] matrix) {
        AnalogEvent frame = analogEvents[analogCursor];

        if (frame.pooled) {
            frame.index = type;
            frame.timestamp = timestamp;
            frame.generation = generation;
            frame.slot = slot;
            frame.dx = dx;
            frame.dy = dy;
            frame.dz = dz;
            frame.dw = dw;

            float[] m = frame.matrix;
            if (matrix == null) {
                Quaternion.setIdentity(m);
            } else {
                Quaternion.copy(m, matrix);
            }

            if (offer(frame)) {
                analogCursor++;
                if (analogCursor == analogEvents.length) {
                    analogCursor = 0;
                }
            }
        }
    }

    public final void enqueueButton(int inType, long inTimestamp,
                                     int inFlags, int inEventId, int inButtonId) {
        // The pool has 8 entries. If the next one is still queued, the button input is dropped.
        Frame back = buttonEvents[buttonCursor];

        if (back.pooled) {
            back.index = inType;
            back.timestamp = inTimestamp;
            back.generation = inFlags;
            back.slot = inEventId;
            back.kind = inButtonId;
            // stamp starts as the event's own time; dispatch of a matching release replaces it
            // with the press time.
            back.stamp = inTimestamp;

            if (offer(back)) {
                buttonCursor++;

                if (buttonCursor == buttonEvents.length) {
                    buttonCursor = 0;
                }
            }
        }
    }

    public final void enqueueMotion(int type, long timestamp,
                                    int flags, int sequence, int pointerIndex,
                                    float x, float y, int buttons) {
        enqueueFrame(type, timestamp, flags, sequence, pointerIndex, x, y, buttons, Integer.MIN_VALUE, null, activeBuffer);
    }

    public void setFilter(EventFilter filter) {
        this.filter = filter;
    }

    public void setDeferredEnabled(boolean bValue) {
        if (bValue) {
            getEntryData(16);
        } else {
            findLoader(16);
        }
    }


    protected void configureDefaults(PropertyBag pSettings) {
        pSettings.putBoolean("POINTER_DEVICE_ENABLED", false);
        pSettings.putInt("NUM_POINTERS_MAX", 0);
        pSettings.putInt("NUM_TRACKED_CONTROLLERS", 0);
    }

    public void setDevice(ControlBase pDevice) {
        this.device = pDevice;
        // The device radius is used as the width against a fixed height of 180: a radius of 90
        // gives aspect 0.5 and scale 20.
        setAspect(pDevice.getRadius(), 180);
    }

    // Takes the view transform pointer rays are mapped with (the renderer's current one).
    public final void setViewTransform(Matrix4 m) {
        matrix.setTransform(m);
    }

    /**
     * Times are in milliseconds from currentTime. With lastTime 10000, a timestamp of 6000 gives a
     * delta of 4000, so the result is true.
     */
    protected boolean isRecent(long inTimestamp) {
        if (inTimestamp == Long.MIN_VALUE) {
            return false;
        }
        long delta = getLastTime() - inTimestamp;
        return delta < 5000;
    }

    public final boolean offer(Poolable event) {
        return tryEnqueue(event, activeBuffer);
    }

    /**
     * Runs the drain once per call. The controller is notified first. The buffer is then swapped
     * under the old active buffer's lock, the old buffer is drained, and synthetic events for
     * suppressed pointers are queued and drained. lastTime is updated last.
     */
    @Override
    public void onValue(int value) {
        if (controller != null) {
            controller.onValue(value);
        }

        int bufferIndex;
        synchronized (activeBuffer) {
            if (activeBuffer == buffers[0]) {
                bufferIndex = 0;
            } else {
                bufferIndex = 1;
            }
            // (index + 1) & 1 alternates between 0 and 1.
            activeBuffer = buffers[(bufferIndex + 1) & 1];
        }

        if (filter != null) {
            RingBuffer buffer = buffers[bufferIndex];

            synchronized (buffer) {
                Poolable[] poolables;

                if (buffer == buffers[0]) {
                    poolables = eventLists[0];
                } else {
                    poolables = eventLists[1];
                }

                // newestTime is read before the drain, because dispatch clears the array slots. If
                // the buffer is empty it stays Long.MAX_VALUE, and endTime then falls back to the
                // current time.
                long newestTime = Long.MAX_VALUE;

                if (buffer.size() != 0) {
                    int newestIndex = buffer.indexAt(0);

                    if (newestIndex < 0 || newestIndex >= buffer.capacity()) {
                        Preconditions.log("InputJMES", "processInputEvents", "Invalid iNewest: " + newestIndex);
                    }

                    Poolable newest = poolables[newestIndex];
                    if (newest != null) {
                        newestTime = newest.timestamp;
                    } else {
                        Preconditions.log("InputJMES", "processInputEvents", "Invalid null event at iNewest!");
                    }
                }

                releaseEvents(buffer, poolables);

                long endTime = newestTime != Long.MAX_VALUE ? newestTime : currentTime();

                for (int i = 0; i < pointers.length; ++i) {
                    Pointer pointer = pointers[i];
                    if (pointer.isSuppressed()) {
                        int code = pointer.getLastType();

                        // 0x290 covers the type bits 16, 128 and 512. A suppressed pointer whose
                        // newest sample has one of these bits and is older than newestTime
                        // receives a type 512 event at endTime, queued into the buffer being
                        // drained.
                        if ((code & 0x290) != 0 && pointer.getLastTime() < newestTime) {
                            enqueueFrame(512, endTime, 0, pointer.getSequence(),
                                    pointer.getKey2(), pointer.getLastX(),
                                    pointer.getLastY(), 0, Integer.MIN_VALUE, null, buffer);
                        }
                    }
                }

                // A second drain dispatches the type 512 events just queued into this buffer.
                releaseEvents(buffer, poolables);
            }
        } else {
            // Without a filter nothing can be delivered, so every queued event is discarded.
            reset();
        }

        lastTime = currentTime();
    }

    /**
     * Returns null by default, so there is no controller until a subclass overrides this method
     * and initController installs its result.
     */
    protected Pipeline createUpdater() {
        return null;
    }

    protected final Object getContext() {
        return owner;
    }

    protected StateTracker createPointerSlot(int type) {
        return new StateTracker(this, complement(type), type == getPrimaryIndex());
    }

    public final PropertyBag getSettings() {
        return settings;
    }

    public final float getAspect() {
        return aspect;
    }

    public final int getMaxEvents() {
        return maxEvents;
    }

    public final float getPixelsPerUnit() {
        return scale;
    }

    /**
     * True only while the id is recorded with state 1; a release removes the id entirely.
     */
    public final boolean isButtonDown(int buttonId) {
        int index = buttonIdMap.indexOf(buttonId);

        return (index != -1 && buttonState.get(index) == 1);
    }

    public void initController() {
        controller = createUpdater();
    }

    public void initAlternateController() {
        alternateController = createAlternateUpdater();
    }

    public void update() {
        lastTime = currentTime();

        if (controller != null) {
            controller.flush();
        }
        if (alternateController != null) {
            alternateController.start();
        }
    }

    public void setFeatureFlag(int flag) {
        // Only the value 1 counts as true.
        boolean value = flag == 1;

        releaseEntry(64, value);
    }

    public void suspend() {
        if (controller != null) {
            controller.discard();
        }
        if (alternateController != null) {
            alternateController.stop();
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public final Pipeline getController() {
        return controller;
    }

    public Stage createAlternateUpdater() {
        return null;
    }

    /**
     * Locks only the currently active buffer while it clears both buffers and recycles their
     * events. The pool cursors are left unchanged.
     */
    public void reset() {
        int i, maxIndex = 0;

        synchronized (activeBuffer) {
            for (i = 0, maxIndex = 2; i < maxIndex; i++) {
                buffers[i].clear();
                Recycler.recycleAll(eventLists[i]);
            }
        }

        for (i = 0; i < pointers.length; ++i) {
            // Through Pointer.resetHistory this also frees each pointer's key.
            pointers[i].resetHistory();
        }

        buttonIdMap.clear();
        buttonState.clear();
        analogIds.clear();
    }

    /**
     * Wall-clock milliseconds. Event timestamps are compared against this in isRecent and are also
     * used as endTime, so producers should use the same time base.
     */
    public final long currentTime() {
        return System.currentTimeMillis();
    }

    public final long getLastTime() {
        return lastTime;
    }

    public boolean hasRecentInput() {
        return isRecent(lastTouchTime);
    }

    /**
     * The first call returns 1. After Integer.MAX_VALUE it wraps to 0, so the result is never
     * negative.
     */
    public final int nextId() {
        int i = counter;

        if (i == Integer.MAX_VALUE) {
            i = 0;
        } else {
            ++i;
        }

        counter = i;
        return counter;
    }

    /**
     * Returns one shared enumeration and rewinds it on each call, so an iteration in progress
     * restarts if pointers() is called again.
     */
    public final Enumeration pointers() {
        pointerEnumeration.rewind();
        return pointerEnumeration;
    }

    class PointerEnumeration implements Enumeration {

        /**
         * Holds -1 once no further pointer matches.
         */
        private int index;

        void rewind() {
            index = findNextPointer(0);
        }

        @Override
        public final boolean hasMoreElements() {
            return (index >= 0 && index < pointers.length);
        }

        @Override
        public final Object nextElement() {
            Pointer key = pointers[index];
            index = findNextPointer(index + 1);
            return key;
        }
    }

    // Names other parts of the engine use for existing members.
    public final Pipeline getPipeline() {
        return getController();
    }

    public final float getDensity() {
        return getPixelsPerUnit();
    }

    public final boolean isEnabled(int feature) {
        return hasAnyFlag(feature);
    }

    // Drops the queued input events, as reset does.
    public final void clear() {
        reset();
    }
}
