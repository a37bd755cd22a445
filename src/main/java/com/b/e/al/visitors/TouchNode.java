package com.b.e.al.visitors;

import com.util.array.ObjectList;
import com.app.pool.Poolable;
import com.game.engine.math.vector.Vector3;
import com.b.e.scene2.Matcher;
import com.b.e.al.input.EventHandler;
import com.b.e.al.input.Pointer;
import com.b.e.al.input.PointerEvent;
import com.b.e.scene.SceneNode;
import com.b.e.scene.Scene;

/** Node that reacts to touches on itself and passes the touched position on to its
 * {@link RenderVisitor}, or moves its node there when it has none. */
public class TouchNode extends InputNode implements Matcher, EventHandler, Hook {
	/** Id of the pointer that last moved the node. */
	private int pointerId = -1;
	private final Vector3 dragRect = new Vector3();
	private final Vector3 hitRect = new Vector3();
	private RenderVisitor state3;

	public TouchNode(Scene scene, int id) {
		super(scene, id);
		// Registers this node as its own event handler, so onEvent receives the events aimed at
		// it.
		setHandler(this);
	}

	/** Copy constructor. */
	public TouchNode(TouchNode prototype) {
		super(prototype);
		setHandler(this);
		state3 = prototype.state3;
	}

	protected final int getPointerId() {
		return pointerId;
	}

	public final RenderVisitor getState2() {
		return state3;
	}

	@Override
	public int matchesAny(SceneNode node, int id) {
		return 1;
	}

	@Override
	public SceneNode setChild(int key, SceneNode value) {
		// Any Hook child added here gets this node's visitor before it is attached, so it never
		// runs with a stale one.
		if (value instanceof Hook hook) {
			hook.setSequence(state3);
		}
		return super.setChild(key, value);
	}

	/** Hit-tests the pointer and, on a hit, calls {@link #handleTouch}.
	 *
	 * @param pointer Pointer that triggered the event
	 * @param corner  Corner the event was made on, or -2 for the node itself */
	protected final void dispatchTouch(Pointer pointer, int corner) {
		Vector3 drag = dragRect;
		Vector3 hit = hitRect;
		// The hit position lands in hitRect; dragRect and hitRect are reused on every call, so a
		// Vector3 handed to handleTouch is only valid until the next dispatch.
		if (findOwnerNode().applyDragInput(pointer, getTarget(), drag, hit)) {
			handleTouch(pointer, corner, hit);
		}
	}

	/** Called when the touch hits this TouchNode.
	 *
	 * <p>Lets the visitor handle the hit position, or moves the node there if there is no
	 * visitor. Subclasses may override to do more.</p>
	 *
	 * @param pointer Pointer that triggered the event
	 * @param corner  Corner the event was made on, or -2 for the node itself
	 * @param hit     Position the node was touched at
	 */
	protected void handleTouch(Pointer pointer, int corner, Vector3 hit) {
		SceneNode node = getTarget();
		RenderVisitor v = state3;
		if (v != null) {
			v.onFinish(node, hit);
		} else {
			node.getTransformForUpdate().setVector(1, hit);
		}
		// Invalidates the parent after both paths, whether the visitor moved the node or it was
		// moved directly.
		node.getParent().invalidate2();
		// Records the pointer only after the move, and only on a hit; BorderNode compares against
		// this id.
		pointerId = pointer.getId();
	}

	/** Sets the visitor here and on every other node collected for this one. */
	@Override
	public void setSequence(RenderVisitor state) {
		state3 = state;
		// Builds a fresh list on every call; every collected node other than this one is cast to
		// Hook, so each must implement it.
		ObjectList nodes = new ObjectList();
		NodeUtils.collectNodes(this, nodes);
		int n = nodes.size();
		for (int i = 0; i < n; i++) {
			Object node = nodes.get(i);
			if (node != this) {
				Hook touch = (Hook) node;
				touch.setSequence(state);
			}
		}
	}

	/** Handles pointer events aimed at this node.
	 *
	 * @param event  Arriving event
	 * @param source Node that targeted this event
	 */
	@Override
	public void onEvent(Poolable event, InputNode source) {
		// Ignores events aimed at other nodes, so a handler shared with child nodes only reacts
		// here for its own events.
		if (source != this) return;
		int type = event.index;
		switch (type) {
			case 32 -> {
				// 32 and 128 are only consumed while flag 2097152 is set; otherwise they go on
				// unhandled.
				if (!hasFlag(2097152)) return;
				event.acquire(this);
				return;
			}
			case 128 -> {
				if (!hasFlag(2097152)) return;
				Pointer pointer = ((PointerEvent) event).getPointer();
				// setController is false when the pointer id equals getSlot(), and then no touch
				// is dispatched, although the event is still acquired.
				if (setController(pointer)) {
					dispatchTouch(pointer, -2);
				}
				event.acquire(this);
				return;
			}
			case 16 -> {
				Pointer pointer = ((PointerEvent) event).getPointer();
				if (hasFlag(2097152)) {
					event.acquire(this);
					pointer.markEnded();
				}
				// The 16 case consumes the event and ends the pointer under flag 2097152, then
				// still hands the device position to the visitor when there is one.
				if (state3 == null) return;
				// The early returns below come before the temp is obtained, so releaseTemp at the
				// end is reached only by the 16 and 256 paths that obtained one.
				Vector3 position = Vector3.obtainTemp();
				pointer.applyDevice(position);
				state3.tryRender(getAspectX(), position, pointer);
			}
			case 256 -> {
				int targetId = getSlot();
				Pointer pointer = ((PointerEvent) event).getPointer();
				int pointerId = pointer.getId();
				// Skips the finish when the pointer id matches getSlot(), or when there is no
				// visitor.
				if (targetId == pointerId || state3 == null) return;
				Vector3 position = Vector3.obtainTemp();
				pointer.applyDevice(position);
				state3.tryFinish(getAspectX(), position, pointer);
			}
			default -> {
				return;
			}
		}
		Vector3.releaseTemp();
	}

	protected boolean setController(Pointer pointer) {
		return pointer.getId() != getSlot();
	}

	@Override
	public void attachTo(SceneNode parent) {
		super.attachTo(parent);
		// The node is enabled only while it has a parent; detaching with null disables it.
		setEnabled(parent != null);
	}

	@Override
	public boolean matchesAll(int type) {
		return true;
	}

	@Override
	public Object copy() {
		return new TouchNode(this);
	}
}
