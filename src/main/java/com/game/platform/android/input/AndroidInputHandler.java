package com.game.platform.android.input;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.SensorEvent;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.b.e.engine.GameEngine;
import com.b.e.props.PropertyBag;
import com.b.e.al.input.InputManager;
import com.b.e.al.b.pipeline.Pipeline;
import com.game.platform.android.input.sensor.SensorHandler;

/**
 * Android input manager. Turns touch, key, joystick and sensor events into engine input events.
 */
public class AndroidInputHandler extends InputManager {

    /** Meta key state. Consists of multiple masks (e.g. ALT, SHIFT keys) */
    private int metaState;

    /** The Android key character map that helps turn key codes into Unicode output */
    private final KeyCharacterMap keyCharMap;

    /** Engine pointer ids, indexed by Android pointer id. */
    private final int[] pointerIds;

    /**
     * Initializes the input manager (see superclass constructor).
     *
     */
    public AndroidInputHandler(GameEngine engine, Activity activity) {
        // The settings read on the next line must already hold NUM_POINTERS_MAX, so the superclass
        // constructor has to run first.
        super(engine,activity);
        keyCharMap = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
        // The array length caps the usable Android pointer ids; handlers drop any pointer whose id
        // is at or above it, so with the default of 12, ids 0 to 11 are tracked.
        pointerIds = new int[settings.getInt("NUM_POINTERS_MAX")];
    }

    /** Reads an axis value, live or from history, and returns 0 inside the axis' flat range. */
    private static float readAxisValue(MotionEvent event, InputDevice device, int axis, int historyIndex) {
        // The range is looked up for the event's source as well as the axis, because one device
        // can report the same axis through several sources.
        InputDevice.MotionRange range = device.getMotionRange(axis,event.getSource());

        // A device without this axis has no range and reads as 0.
        if (range != null) {
            float flat = range.getFlat();
            float value = (historyIndex < 0) ? event.getAxisValue(axis) : event.getHistoricalAxisValue(axis, historyIndex);
            // Values whose magnitude is at or below the flat zone count as resting; with a flat of
            // 0.1, a reading of -0.05 becomes 0 and 0.2 is passed through.
            if (Math.abs(value) > flat) return value;
        }
        return 0;
    }

    /** Get the controller number for the device of an input event */
    protected static int getControllerNumber(InputEvent event) {
        InputDevice device = event.getDevice();
        // An event without a device is reported as controller 0.
        return device == null ? 0 : device.getControllerNumber();
    }

    /** Sends the device's analog axis state for one history slot (-1 for the current values). */
    private void sendMotionState(MotionEvent event, InputDevice device, int slot) {
        // The four axes are read from the same slot so that one analog event holds a consistent
        // snapshot.
        float x = readAxisValue(event, device, MotionEvent.AXIS_X,      slot),
                y = readAxisValue(event, device, MotionEvent.AXIS_Y,      slot),
                n = readAxisValue(event, device, MotionEvent.AXIS_Z,      slot),
                w = readAxisValue(event, device, MotionEvent.AXIS_RZ,     slot);

        enqueueAnalog(8192,getMotionTimestamp(event),0,getControllerNumber(event),x,y,n,w,null);
    }

    /**
     * Returns {@code v}, raised to at least 1.
     *
     * @param v  The value to check
     */
    private float clampX(float v) {
        // Coordinates below 1, including negative ones from pointers dragged off the top or left
        // edge, become 1.
        return (v < 1) ? 1 : v;
    }
    /**
     * Returns {@code v}, raised to at least 1.
     *
     * @param v  The value to check
     */
    private float clampY(float v) {
        return (v < 1) ? 1 : v;
    }

    /**
     * Reports the time used for a SensorEvent
     *
     * @param e  The sensor event
     *
     * @return The engine's last recorded time
     */
    public final long getSensorTimestamp(SensorEvent e) {
		// Every event kind is stamped with the engine's last recorded time, not the Android event
		// time, so all input lines up with the engine clock.
		return lastTime;
	}
    
    /**
     * Reports the time used for a KeyEvent
     *
     * @param e  The key event
     *
     * @return The engine's last recorded time
     */
	public final long getKeyTimestamp(KeyEvent e) {
		return lastTime;
	}
	
	protected final Activity getActivity() {
		return (Activity)getContext();
	}

    /**
     * Handles touch events.
     */
    public void handleTouch (MotionEvent event) {
        int eventType, controllerNum = getControllerNumber(event), pointerId, pointerIndex;
        long timestamp = getMotionTimestamp(event);
        float pointerX, pointerY;
        boolean pressed, cancelled;
// Handle every possible action
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
// Touching with a finger
            case MotionEvent.ACTION_DOWN: {
                // Although named an index, this holds the Android pointer id of the first pointer,
                // which is used to index pointerIds.
                pointerIndex = event.getPointerId(0);
                if  (pointerIndex >= pointerIds.length) return;
                // Every new touch gets a fresh engine id, so a reused Android pointer id never
                // continues an earlier gesture.
                pointerIds[pointerIndex] = nextId();
                eventType = 16;
                timestamp = getMotionTimestamp(event);
                pointerId = pointerIds[pointerIndex];
                pointerX = clampX(event.getX());
                pointerY = clampY(event.getY());
                pressed = true;
                cancelled = false;
                break;
            }
// One or more pointers moved
            case MotionEvent.ACTION_MOVE: {
                int numMoves = event.getPointerCount(), historySize = event.getHistorySize();
                for (pointerIndex = 0; pointerIndex < numMoves; pointerIndex++) {
                    pointerId = event.getPointerId(pointerIndex);
                    // Pointers beyond the tracked range are skipped here rather than ending the
                    // whole batch.
                    if  (pointerId >= pointerIds.length) continue;
                    if  (historySize == 0) {
                        timestamp = getMotionTimestamp(event);
                        controllerNum = getControllerNumber(event);
                        pointerId = pointerIds[pointerId];
                        pointerX = clampX(event.getX(pointerIndex));
                        pointerY = clampY(event.getY(pointerIndex));
                    } else {
                        pointerX = clampX(event.getX(pointerIndex));
                        pointerY = clampY(event.getY(pointerIndex));
                        // With history present, a pointer whose current position equals its oldest
                        // historical sample did not move and is not reported. The comparison uses
                        // the clamped current value, so positions under 1 are always treated as
                        // moved.
                        if  ((pointerX == event.getHistoricalX(pointerIndex, 0)) && (pointerY == event.getHistoricalY(pointerIndex, 0))) continue;
                        timestamp = getMotionTimestamp(event);
                        controllerNum = getControllerNumber(event);
                        pointerId = pointerIds[pointerId];
                    }
                    // Move events are sent here, one per pointer, so this case returns instead of
                    // falling through to the shared enqueue below.
                    enqueueMotion(128, timestamp, 0, controllerNum, pointerId, pointerX, pointerY, 0);
                }
                return;
            }
// The gesture was cancelled
            case MotionEvent.ACTION_CANCEL: {
                // The cancel covers only the pointer at the action index; its engine id is kept,
                // not renewed.
                pointerIndex = event.getActionIndex();
                pointerId = event.getPointerId(pointerIndex);
                if  (pointerId >= pointerIds.length) return;
                eventType = 1024;
                timestamp = getMotionTimestamp(event);
                pointerId = pointerIds[pointerId];
                pointerX = clampX(event.getX(pointerIndex));
                pointerY = clampY(event.getY(pointerIndex));
                pressed = false;
                cancelled = true;
                break;
            }
// A non-primary pointer went down
            case MotionEvent.ACTION_POINTER_DOWN: {
                pointerIndex = event.getActionIndex();
                pointerId = event.getPointerId(pointerIndex);
                if  (pointerId >= pointerIds.length) return;
                // As with ACTION_DOWN, the pointer receives a new engine id when it goes down.
                pointerIds[pointerId] = nextId();
                eventType = 16;
                timestamp = getMotionTimestamp(event);
                pointerId = pointerIds[pointerId];
                pointerX = clampX(event.getX(pointerIndex));
                pointerY = clampY(event.getY(pointerIndex));
                pressed = true;
                cancelled = false;
                break;
            }
// A non-primary pointer went up
            case MotionEvent.ACTION_POINTER_UP:{
                pointerIndex = event.getActionIndex();
                pointerId = event.getPointerId(pointerIndex);
                if  (pointerId >= pointerIds.length) return;
                eventType = 32;
                timestamp = getMotionTimestamp(event);
                pointerId = pointerIds[pointerId];
                pointerX = clampX(event.getX(pointerIndex));
                pointerY = clampY(event.getY(pointerIndex));
                pressed = false;
                cancelled = false;
                break;
            }
// The primary pointer went up
            case MotionEvent.ACTION_UP: {
                // The primary pointer's engine id stays in pointerIds after release and is
                // replaced on its next down.
                pointerId = event.getPointerId(0);
                if  (pointerId >= pointerIds.length) return;
                eventType = 32;
                timestamp = getMotionTimestamp(event);
                pointerId = pointerIds[pointerId];
                pointerX  = clampX(event.getX());
                pointerY  = clampY(event.getY());
                pressed = false;
                cancelled = false;
                break;
            }
            default:{
// Other actions are ignored
                return;
            }
        }
         // The state argument is 0 for presses and 2 for releases. The last argument is 0 only for
         // a cancelled gesture.
         enqueueMotion(eventType,timestamp,pressed ? 0 : 2,controllerNum,pointerId,pointerX,pointerY,cancelled ? 0 : 1);
    }
    

    /**
     * {@inheritDoc}.<br/>
     * Enables pointer input with up to 12 pointers, and the keyboard when running on Chrome OS.
     */
    @Override
	protected void configureDefaults(PropertyBag props) {
    	super.configureDefaults(props);
    	
    	props.putBoolean("POINTER_DEVICE_ENABLED", true);
    	// This sets the length of pointerIds, which the constructor reads through settings.
    	props.putInt("NUM_POINTERS_MAX", 12);
    	
    	PackageManager pm = getActivity().getPackageManager();
    	// This system feature is used as the sign of running on Chrome OS, where a physical
    	// keyboard is expected.
    	if (pm.hasSystemFeature("org.chromium.arc.device_management")) {
    		// Running on Chrome OS
    		props.putBoolean("KEYBOARD_DEVICE_ENABLED", true);
    	}
	}
	
	/**
     * {@inheritDoc}.<br/>
     */
	@Override
	protected Pipeline createUpdater() {
		return new SensorHandler(this,getActivity());
	}

    /**
     * Maps the key code and its character and sends a key event (1) and/or a character event (4).
     *
     * @param keyCode The key that was pressed
     * @return True if the key code was handled and false if not
     */
    public boolean handleKey (int keyCode, KeyEvent event) {
    	int button1, button2;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back is sent only as button 65541, never as a character.
        	button2 = Integer.MIN_VALUE;
            button1 = 65541;
		} else {
            button1 = getPointer(keyCode);
            // Keys with no Unicode character send no character event. Their meta state is kept.
            if (event.getUnicodeChar() == 0) {
                // Modifier keys: remember the meta state
                metaState = event.getMetaState();
                button2 = Integer.MIN_VALUE;
            } else {
                // The character is mapped with this event's own meta state, and the saved state
                // is cleared.
                button2 = keyCharMap.get(keyCode, event.getMetaState());
                metaState = 0;
                // When a key yields a character that differs from its button id, only the
                // character event is sent; for example, 'A' sent as 65 is sent once, as both
                // values agree.
                if (button2 != button1) button1 = Integer.MIN_VALUE;
            }
        }
        // Returning false leaves the key for the default Android handling.
        if ((button1 == Integer.MIN_VALUE) && (button2 == Integer.MIN_VALUE)) return false;
        if  (button1 != Integer.MIN_VALUE) enqueueButton(1,   getKeyTimestamp(event),0,getControllerNumber(event),button1);
        if  (button2 != Integer.MIN_VALUE) enqueueButton(4,   getKeyTimestamp(event),0,getControllerNumber(event),button2);
        return true;
    }
    
    /**
     * Turns the given Android key code into an engine button id. Keys that are not recognized
     * return <code>Integer.MIN_VALUE</code>.
     */
    public int complement(int code) {
        switch (code) {
            // This matches the id that handleKey uses for Back and that BUTTON_B also uses.
            case KeyEvent.KEYCODE_BACK:               return 65541;
            case KeyEvent.KEYCODE_SPACE:              return 32;
            case KeyEvent.KEYCODE_DEL:                return 8;
            case KeyEvent.KEYCODE_MEDIA_REWIND:       return 65548;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: return 65549;
            // Raw key codes 227 and 228 map to the same ids as rewind and fast-forward.
            case 227:                                 return 65548;
            case 228:                                 return 65549;

            case KeyEvent.KEYCODE_STAR:         return 42;
            case KeyEvent.KEYCODE_POUND:        return 35;
            case KeyEvent.KEYCODE_DPAD_UP:      return 65536;
            case KeyEvent.KEYCODE_DPAD_DOWN:    return 65537;
            case KeyEvent.KEYCODE_DPAD_LEFT:    return 65538;
            case KeyEvent.KEYCODE_DPAD_RIGHT:   return 65539;
            case KeyEvent.KEYCODE_DPAD_CENTER:  return 65540;

			case KeyEvent.KEYCODE_ALT_LEFT:
			// Modifiers map to negative ids near Integer.MIN_VALUE, which stay distinct from the
			// "not recognized" value.
			case KeyEvent.KEYCODE_ALT_RIGHT:     return -2147483644;
			case KeyEvent.KEYCODE_SHIFT_LEFT:
			case KeyEvent.KEYCODE_SHIFT_RIGHT:   return -2147483645;

            case KeyEvent.KEYCODE_BUTTON_A:     return 65540;
            case KeyEvent.KEYCODE_BUTTON_B:     return 65541;
            case KeyEvent.KEYCODE_BUTTON_C:     return 65547;
            case KeyEvent.KEYCODE_BUTTON_X:     return 65542;
            case KeyEvent.KEYCODE_BUTTON_Y:     return 65543;
            case KeyEvent.KEYCODE_BUTTON_Z:     return 65544;
            case KeyEvent.KEYCODE_BUTTON_L1:    return 65548;
            case KeyEvent.KEYCODE_BUTTON_R1:    return 65549;
            case KeyEvent.KEYCODE_BUTTON_L2:    return 65550;
            case KeyEvent.KEYCODE_BUTTON_R2:    return 65551;

            // Raw key codes 272 to 275 are folded onto the same two ids as rewind and
            // fast-forward.
            case 272:
            case 274:                           return 65549;
            case 273:
            case 275:                           return 65548;
        }
        
        // Digits map to '0'..'9'
        if (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) return code - KeyEvent.KEYCODE_0 + 48;
        // Letters map to 'A'..'Z'
        if (code >= KeyEvent.KEYCODE_A && code <= KeyEvent.KEYCODE_Z) return code - KeyEvent.KEYCODE_A + 65;
        
        return Integer.MIN_VALUE;
    }
    
    /**
     * Handle a key up action
     */
    public boolean handleKeyUp (int keyCode, KeyEvent event) {
    	// Releases are sent as buttons only. Keys that handleKey reported as characters alone
    	// still send a release here when complement maps them.
    	int key = getPointer(keyCode);
        if (key == Integer.MIN_VALUE) return false;
        enqueueButton(2,getKeyTimestamp(event), 0, getControllerNumber(event), key);
        return true;
    }
    
    /**
     * Handles the motion and joystick events from various Android devices.
     */
    public boolean handleGenericMotion (MotionEvent event) {
        // Only move actions carry joystick axis data; other generic actions are ignored.
        if  ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
            InputDevice device = event.getDevice();
            int slotCount = event.getHistorySize();

            // Historical samples go out oldest first and the current values (-1) last, so the
            // engine receives them in time order.
            for  (int slot = 0; slot < slotCount; slot++) sendMotionState(event, device, slot);
            sendMotionState(event, device, -1);
        }
        // This always returns false, even after sending events, so Android keeps handling the
        // event too.
        return false;
    }
    
    /**
     * Converts the given Android key code to the standard macro defined by the
     * engine. This is the same as {@link #complement}.
     */
    public int getPointer(int button) {
    	return complement(button);
    }
    
    /**
     * Reports the timestamp used for a motion event
     *
     * @see #getKeyTimestamp(KeyEvent)
     */
    public final long getMotionTimestamp(MotionEvent e) {
    	return lastTime;
	 }

}
