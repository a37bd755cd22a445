/*
 * Camera controller for a level. setSequence records pointer events into pending TouchPoints and
 * spins the camera at once on event types 2048 and 4096. onEvent later consumes the pending
 * touches and, if enabled, the key states. One pending touch pans the camera or goes to the
 * position listener. Two touches dragged in roughly opposite directions spin it along z through an
 * Easing.
 */
package com.app.engine.scene.editor;

import com.app.engine.anim.Easing;
import com.util.array.IntList;
import com.util.array.ObjectList;
import com.app.pool.Poolable;
import com.game.level.GameWorld;
import com.b.e.numeric.MathUtils;
import com.game.engine.math.vector.Vector2Math;
import com.game.engine.math.vector.Vector3;
import com.b.e.n.scene.PerspectiveCamera;
import com.b.e.n.scene.TransformNode;
import com.b.e.scene.SentityWorld;
import com.b.e.al.input.InputManager;
import com.b.e.al.input.Pointer;
import com.b.e.al.input.PointerEvent;
import com.b.e.al.input.PositionListener;
import com.b.e.scene2.BorderedWidget;

/**
 * Moves and spins the camera of a level from pointer drags, two-pointer
 * flicks and keys.
 */
public abstract class TouchRotator extends BorderedWidget {
	private PositionListener handler;
	private float rotationSpeed;
	private boolean dragging;
	private float speedScale;
	private SentityWorld world;
	private TouchPoint[] touches;
	private Easing easing;
	private float maxSpeed;
	private float friction;
	private float sensitivity;
	private boolean enabled;
	private float[] tmpPoint;
	private long lastTime;
	/**
	 * Only the first pendingTouches entries of touches are live; processPending resets the count
	 * to 0.
	 */
	private int pendingTouches;
	/**
	 * pointIndex maps a pointer key to a slot in points; slots are added on first use and never
	 * removed.
	 */
	private IntList pointIndex;
	private ObjectList points;
	protected TouchRotator() {
		super(null, 0, 0);
	}
	@Override
	protected int defaultSize() {
		return 3;
	}
	public void setHandler(PositionListener handler) {
		this.handler = handler;
	}
	/**
	 * Maps the pointer's first position through the pointer, unprojects it with the camera at
	 * depth 0, and stores the result as that pointer's point.
	 */
	protected void setController(Pointer pointer) {
		Vector3 extra2 = Vector3.obtainTemp();
		tmpPoint[0] = pointer.getX(0);
		tmpPoint[1] = pointer.getY(0);
		pointer.mapPosition(tmpPoint);
		extra2.x = tmpPoint[0];
		extra2.y = tmpPoint[1];
		extra2.z = 0;
		getCamera().unproject(extra2, extra2);
		setPoint(pointer, extra2);
		Vector3.releaseTemp();
	}
	/**
	 * Stores the world position tracked for the pointer.
	 */
	public void setPoint(Pointer pointer, Vector3 point) {
		pointFor(pointer).set(point);
	}
	/**
	 * Returns the world position tracked for the pointer.
	 */
	public final Vector3 getPoint(Pointer pointer) {
		return pointFor(pointer);
	}
	private Vector3 pointFor(Pointer pointer) {
		return (Vector3) points.get(slotFor(pointer.getKey2()));
	}
	private int slotFor(int sequence) {
		int slot = pointIndex.lookup(sequence);
		// Example: with two known keys, a new key gets slot 2, and both lists grow to size 3 with
		// a new vector in that slot.
		if (slot == -1) {
			slot = pointIndex.size();
			int size = slot + 1;
			pointIndex.reserve(size);
			pointIndex.resize(size);
			pointIndex.put(sequence, slot);
			points.reserve(size);
			points.resize(size);
			points.set(new Vector3(), slot);
		}
		return slot;
	}
	public void setTarget(SentityWorld target) {
		this.world = target;
	}
	public void setKeysEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	private void applySpin(float v, long tmod) {
		easing.push(v, tmod);
		// The camera moves backward along z by the easing's value at the latest event time, not by
		// v itself.
		float delta = easing.valueAt(lastTime);
		getCamera().moveBy(0.0F, 0.0F, -delta);
	}
	private void applyRotation(TouchPoint point) {
		if (point.deltaX != 0 || point.deltaY != 0) {
			TransformNode m1 = getCamera();
			PerspectiveCamera m2 = m1.getPerspective();
			float k = m1.getTouchScale();
			float x = -m2.panX(point.mappedX, k);
			float y = m2.panY(point.mappedY, k);
			m1.moveBy(x, y, 0.0F);
			if (!point.pointer.isSuppressed() && !point.pointer.isSuppressed()) {
				point.pointer.setSuppressed(true);
			}
		}
	}
	protected void applyKeyRotation(int tmod) {
		float dir = 0;
		float spin = 0;
		InputManager inputManager = InputManager.getInstance();
		if (inputManager.isButtonDown(65538)) {
			dir = -1;
		} else if (inputManager.isButtonDown(65539)) {
			dir = 1;
		}
		TransformNode camera = getCamera();
		if (dir != 0) {
			PerspectiveCamera target = camera.getPerspective();
			// Example: sensitivity 500 and tmod 16 give a pan speed of 8.
			float speed = sensitivity * tmod / 1000;
			float k = camera.getKeyScale();
			float x = target.panX(dir * speed, k);
			float y = target.panY(speed * 0, k);
			camera.moveBy(x, y, 0.0F);
		}
		if (inputManager.isButtonDown(65536)) {
			spin = 1;
		} else if (inputManager.isButtonDown(65537)) {
			spin = -1;
		}
		if (spin != 0) {
			// Example: zoom 2, rotationSpeed 90 and tmod 10 give a spin of 1.8.
			float delta = spin * (camera.getZoom() * rotationSpeed * tmod / 1000);
			applySpin(delta, inputManager.getLastTime());
		}
	}
	@Override
	protected void onEvent(int tmod) {
		super.onEvent(tmod);
		if (getWorld() != null) {
			processPending(tmod);
			if (areKeysEnabled()) {
				applyKeyRotation(tmod);
			}
		}
	}
	private void processPending(int tmod) {
		int count = pendingTouches;
		if (count > 0) {
			// Any other count applies nothing, but the pending touches are still dropped.
			if (count == 2) {
				applyFlick(tmod, touches[0], touches[1]);
			} else if (count == 1) {
				PositionListener handler = getHandler();
				if (handler != null) {
					handler.onPosition(touches[0].x, touches[0].y);
				} else {
					applyRotation(touches[0]);
				}
			}
			pendingTouches = 0;
		}
	}
	private void applyFlick(int tmod, TouchPoint first, TouchPoint second) {
		float length1 = first.deltaX;
		float length2 = first.deltaY;
		float m1 = second.deltaX;
		float m2 = second.deltaY;
		float p1 = length1 == 0 && length2 == 0 ? 0 : Vector2Math.length(length1,
			length2);
		float p2 = m1 == 0 && m2 == 0 ? 0 : Vector2Math.length(m1, m2);
		if (p1 > 0 || p2 > 0) {
			// norms is the cosine between the two drags, forced to -0.4 when either touch has not
			// moved; drags (1,0) and (-1,0) give -1 and qualify, while parallel drags give 1 and
			// do not.
			float norms = p1 == 0 || p2 == 0 ? -0.4F : (length1 * m1 + length2
				* m2) / p1 / p2;
			if (norms <= -0.4F) {
				float cxs = second.x - first.x;
				float cys = second.y - first.y;
				float dot;
				if (p1 > p2) {
					// dot projects the larger drag onto the line from the first to the second
					// touch, with the sign flipped for the second touch, and is then divided by
					// that line's length.
					dot = (length1 * cxs + length2 * cys) / p1;
				} else {
					dot = -(m1 * cxs + m2 * cys) / p2;
				}
				dot /= Vector2Math.length(cxs, cys);
				if (Math.abs(dot) >= 0.4F) {
					Pointer pointer = first.pointer;
					float speed = pointer.getOwner().getDensity();
					// Speed is the summed drag length over the owner's density, clamped to
					// 0..maxSpeed; the spin uses its fraction of maxSpeed and is timed at the
					// later touch.
					speed = (Math.abs(p1) + Math.abs(p2)) / speed;
					speed = MathUtils.clamp(speed, 0.0F, maxSpeed);
					float camSpeed = getCamera().getZoom();
					float delta = camSpeed * friction * rotationSpeed / 1000
						* speed / maxSpeed;
					applySpin(dot < 0 ? -delta : delta, (first.time < second.time) ? second.time
						: first.time);
					if (!first.pointer.isSuppressed()) {
						first.pointer.setSuppressed(true);
					}
					if (!second.pointer.isSuppressed()) {
						second.pointer.setSuppressed(true);
					}
				}
			}
		}
	}
	protected final SentityWorld getWorld() {
		return world;
	}
	protected final GameWorld getLevel() {
		return (GameWorld) world;
	}
	protected final PositionListener getHandler() {
		return handler;
	}
	protected boolean areKeysEnabled() {
		return enabled;
	}
	protected final TransformNode getCamera() {
		return getLevel().getRenderNode();
	}
	@Override
	public void setSequence(Poolable event) {
		super.setSequence(event);
		lastTime = event.timestamp;
		if (!event.pooled && event instanceof PointerEvent) {
			PointerEvent pointerEvent = (PointerEvent) event;
			Pointer pointer = pointerEvent.getPointer();
			if (dragging) {
				setController(pointer);
			}
			int type = event.index;
			// Types 16, 128 and 512 update touch tracking; 2048 and 4096 spin by the event state
			// times zoom and speedScale; other types are left unconsumed.
			if (type != 16 && type != 128 && type != 512) {
				if (type == 2048 || type == 4096) {
					applySpin(pointerEvent.getState() * (getCamera().getZoom() * speedScale),
						pointerEvent.timestamp);
					event.acquire(this);
				}
			} else {
				int ii = 0;
				// A pointer not yet pending takes the next free entry with its deltas cleared, and
				// goes untracked if all entries are taken.
				while (ii < pendingTouches && touches[ii].pointer != pointer) {
					ii++;
				}
				TouchPoint point = null;
				if (ii == pendingTouches) {
					if (pendingTouches < touches.length) {
						pendingTouches++;
						point = touches[ii];
						point.pointer = pointer;
						point.deltaX = 0;
						point.deltaY = 0;
						point.mappedX = 0;
						point.mappedY = 0;
					}
				} else {
					point = touches[ii];
				}
				if (point != null) {
					point.x = pointer.getX(0);
					point.y = pointer.getY(0);
					if (event.index == 128) {
						// Raw deltas and their mapped form accumulate, so several moves before the
						// next onEvent add up.
						if (pointer.computeDelta(tmpPoint)) {
							point.deltaX += tmpPoint[0];
							point.deltaY += tmpPoint[1];
							pointer.mapPosition(tmpPoint);
							point.mappedX += tmpPoint[0];
							point.mappedY += tmpPoint[1];
							point.time = pointerEvent.timestamp;
						}
					} else if (event.index == 16) {
						// Type 16 clears the suppression that panning or spinning put on the
						// pointer.
						pointer.setSuppressed(false);
					}
				}
				pointerEvent.acquire(this);
			}
		}
	}
}
