package com.b.e.al.visitors;

import com.util.array.ObjectList;
import com.app.pool.Poolable;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.ContactCache;
import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.Ray3D;
import com.b.e.scene2.SceneBase;
import com.b.e.al.input.InputManager;
import com.b.e.al.input.Pointer;
import com.b.e.al.input.PointerEvent;
import com.b.e.al.b.frames.Frame;
import com.b.e.scene.SentityHelper;
import com.b.e.scene.Scene;
import com.app.engine.render.Renderer;

/** Node that keeps one slot per pointer and routes input events to its active node.
 *
 * <p>When multitouch is enabled, the node that takes a pointer's down event keeps receiving that
 * pointer's events until the pointer is released.</p> */
public class MultiTouchNode extends InputNode {
	private static final ModelFilter defaultSlot = new ModelFilter();
	private static final ContactCache defaultPath = new ContactCache();
	/** One slot per pointer that can be tracked at once. */
	private Slot[] slots;
	/** If not set, events go to the node they were aimed at. */
	private boolean multiTouchEnabled;
	private InputNode activeNode;
	private InputNode rootNode;
	private boolean hasFocus;
	final ContactCache contactCache = new ContactCache();
	final ObjectList hitList = new ObjectList(8, 16);
	final ObjectList tempList = new ObjectList(8, 16);

	public MultiTouchNode(Scene scene, int id, InputManager input) {
		super(scene, id);

		// The settings value fixes the slot count; with zero slots resolveSlot would return null
		// and callers would fail.
		int slotLimit = input.getSettings().getInt("NUM_POINTERS_MAX");
		slots = new Slot[slotLimit];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = new Slot();
			slots[i].reset();
		}

		ensureChildren();
		refresh();
		// A new node routes input to itself, and refresh makes it its own root.
		setActiveNode(this);
	}

	private Slot resolveSlot(Pointer pointer, long timestamp) {
		Slot slot;
		int pointerId = pointer.getId();
		// Reuses the pointer's slot, then a free one (id -1), and only then evicts one.
		if ((slot = findSlot(pointerId)) == null) {
			if ((slot = findSlot(-1)) == null) {
				// take a slot in state 32 or 64, else the one with the oldest time
				int index = 0;
				// Starting at the event timestamp means only slots older than this event count as
				// oldest; if none is older, slot 0 is evicted.
				long oldTime = timestamp;

				int n = slots.length;
				for (int i = 0; i < n; i++) {
					Slot s = slots[i];
					int flags = s.flags;
					if ((flags == 32) || flags == 64) {
						slot = s;
						break;
					}
					if (s.time < oldTime) {
						index = i;
						oldTime = s.time;
					}
				}
				if (slot == null) {
					slot = slots[index];
				}
			}
			if (slot != null) slot.pointerId = pointerId;
		}
		// Flags and time refresh on every event, including for slots that were already bound.
		slot.flags = pointer.getLastType();
		slot.time = pointer.getTime();
		return slot;
	}

	private boolean resolveContact(InputNode rootNode, InputNode model, int controlBits) {
		final ContactCache contacts = defaultPath;
		final ModelFilter resolveFilter = defaultSlot;
		contacts.setup(null, resolveFilter, 0);
		SceneBase cam = getRoot().getEngine().getDisplayElement();
		// A non-positive or NaN base size means there is nothing to search within, so the contact
		// lookup is skipped.
		float range2 = cam.getBaseSize(0) + cam.getBaseSize(1);
		if (!(range2 > 0)) return false;
		ObjectList filteredNodes = tempList;
		filteredNodes.clear();
		SentityHelper.collectTagged(rootNode, filteredNodes);
		SentityHelper.findNearestEntity(model, filteredNodes, controlBits, contacts, range2);
		InputNode contact = (InputNode) contacts.getContents();
		if ((contact == null) && model.wrap) contact = findWrapTarget(model, filteredNodes, controlBits);
		if ((contact != null) && contact.activate2()) {
			InputNode ownerNode = model.findRootOwner();
			// Activating a contact under another root owner clears the model's owner's children.
			if (contact.findRootOwner() != ownerNode) {
				ownerNode.clearChildren();
			}
			return true;
		}
		return false;
	}

	/** With nothing further in the key's direction, the candidate farthest the opposite way. */
	private InputNode findWrapTarget(InputNode model, ObjectList nodes, int direction) {
		BoundingBox own = model.getPickShape();
		if ((own == null) || (model.getTarget() == null)) return null;
		int opposite = (direction + 2) & 3;
		float dx = MathUtils.rotationOffset(opposite);
		float dy = MathUtils.reverseRotationOffset(opposite);
		BoundingBox box = BoundingBox.obtainPooled();
		InputNode best = null;
		float bestDistance = 0.0F;
		for (int i = 0, n = nodes.size(); i < n; i++) {
			Object node = nodes.get(i);
			if ((node == model) || !(node instanceof InputNode) || !defaultSlot.accepts(node)) continue;
			InputNode candidate = (InputNode) node;
			if ((candidate.getTarget() == null) || (candidate.getPickShape() == null)) continue;
			candidate.getTarget().computeBounds(model.getTarget(), null, box);
			// Same direction convention as SentityHelper.findNearestEntity.
			float distance = (box.getX() - own.getX()) * dx - (box.getY() - own.getY()) * dy;
			if (distance > bestDistance) {
				best = candidate;
				bestDistance = distance;
			}
		}
		BoundingBox.clearPool();
		return best;
	}

	private Slot findSlot(int pointerId) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].pointerId == pointerId) {
				return slots[i];
			}
		}
		return null;
	}

	public void clearSlots() {
		for (int i = 0; i < slots.length; i++) {
			slots[i].reset();
		}
	}

	public final InputNode getActiveNode() { return activeNode; }

	/** Makes this node the root node again. */
	public void refresh() { setRootNode(this); }

	public final InputNode getRootNode() { return rootNode; }

	public final boolean hasFocusFlag() { return hasFocus; }

	public void setActiveNode(InputNode activeNode) { this.activeNode = activeNode; }

	public void setRootNode(InputNode selectedNode) { this.rootNode = selectedNode; }

	/** With multitouch enabled, sends the event to the node that took the pointer's down event;
	 * the slot is reset once the event is flagged for removal. */
	@Override
	protected void drawChild(PointerEvent event, InputNode source) {
		final Slot slot = resolveSlot(event.getPointer(), event.timestamp);
		if (!multiTouchEnabled) {
			super.drawChild(event, source);
		} else {
			if (slot.target == null) {
				if (source != null) {
					super.drawChild(event, source);
					// a pooled down event fixes the slot's target
					if (event.pooled && event.index == 16) {
						slot.target = source;
						slot.target.queryChannel(3);
					}
				}
			} else {
				super.drawChild(event, slot.target);
				if ((event.generation & 2) != 0) {
					slot.target.queryChannel(4);
				}
			}
		}
		// Generation bit 2 resets the slot after delivery, so the next event for this pointer
		// starts unbound.
		if ((event.generation & 2) != 0) slot.reset();
		slot.hover = source;
	}

	/** Picks the slot's target first, if the pointer has one; the rest only when it takes no hit. */
	@Override
	protected void drawSelf(PointerEvent event, Ray3D pick, ContactCache results) {
		final Slot slot = resolveSlot(event.getPointer(), event.timestamp);
		if (slot.target != null) {
			drawNode(event, slot.target, pick, results);
		}
		if (!results.hasContents()) {
			super.drawSelf(event, pick, results);
		}
	}

	/** Sends input events to the first child of the active node, falling back to a pending node
	 * when the active node has no children.
	 *
	 * @param event_ Incoming event
	 */
	@Override
	public void setSequence(Poolable event_) {
		// Only events whose low four index bits are non-zero go through routing; all others fall
		// through to the superclass unless already pooled.
		if ((event_.index & 0xf) != 0) {
			final Frame event = (Frame) event_;
			InputNode target = getActiveNode();
			if (target == null) target = this;
			if (mode != 2) {
				int index = InputManager.mapDeviceType(event.kind);
				ObjectList children = target.getChildren3();
				if ((children.size() == 0) && (index != -1)) {
					// When the active node is empty, a pending node with flag 33554432 either
					// hands the event to its root owner or is activated, and then nothing is
					// dispatched here.
					InputNode pending = target.popPending();
					if (pending != null && pending.hasFlag(33554432)) {
						InputNode fallback = pending.findRootOwner();
						if (fallback != target && fallback.hasChildNodes()) {
							fallback.notifyRoot();
							target = fallback;
							children = target.getChildren3();
						} else {
							pending.activate2();
							children = null;
						}
					}
				}
				if ((children != null) && (children.size() > 0)) {
					InputNode next = (InputNode) children.get(0);
					if (next.accepts(event_)) next.setSequence(event_);
					if (!event_.pooled && next.hasFlag(33554432) && (index != -1)) {
						// look for a nearby node under the target first, then under this node
						if ((event_.index == 1) && (index != -1)) {
							if (!resolveContact(target, next, index) && (target != this)) {
								resolveContact(this, next, index);
							}
						}
						if (!event_.pooled) event_.acquire(this);
					}
				}
			}
			if (renderDepth == 0) Renderer.prepareDraw(event);
		}
		// Events consumed along the way are never passed to the superclass.
		if (!event_.pooled) super.setSequence(event_);
	}

	class Slot {
		public int pointerId;
		public int flags;
		public long time;
		public InputNode target;
		public InputNode hover;

		public void reset() {
			pointerId = -1;
			target = null;
			hover = null;
		}
	}

	// Names other parts of the engine use for existing members.
	public void setSlots(int fills) {
		initialize(fills);
	}
}
