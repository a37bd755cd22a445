/*
 * Resizes a target scene node when one of its corner child nodes is dragged, and otherwise moves
 * it like a TouchNode. The constructor adds the corner children, and onEvent turns a drag into
 * dispatchTouch with the corner's key, or -2 for a drag on this node itself. handleTouch resizes
 * from the corner or hands the touch to the superclass. applyClip lays out the corners and records
 * the bounds in cornerBox, which pick compares against to lay them out again once the pick shape
 * has changed.
 */
package com.b.e.al.visitors;

import com.app.pool.Poolable;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.CollisionUtil;
import com.b.e.q.geom.Ray3D;
import com.game.engine.math.vector.Vector3;
import com.b.e.q.transform2.Transform;
import com.b.e.al.input.Pointer;
import com.b.e.al.input.PointerEvent;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.scene.Scene;
import com.core.util.ValueSink;

/** TouchNode with corner child nodes that resize the node when dragged. */
public class BorderNode extends TouchNode {
	private static final int[] leftEdges = {0, 1, 2, 3, 4, 5, 6, 7};
	private static final int[] rightEdges = {0, 1, 2, 3, 4, 5, 6, 7};
	/**
	 * Static scratch array shared by every instance; handleTouch fills it with each axis's drag
	 * side, so its values last only for one call.
	 */
	private static final int[] tmpIndices = new int[3];
	/**
	 * Bounds last passed to applyClip; pick compares the current pick shape against it.
	 */
	private BoundingBox cornerBox = new BoundingBox();
	private boolean hasOverride;
	private int lastNodeId = -1; // pointer that last resized the node
	/**
	 * When non-null, it is merged into every resized box, but it constrains the aspect ratio only
	 * while hasOverride is set.
	 */
	private BoundingBox overrideBox;

	public BorderNode(Scene scene, int id) {
		super(scene, id);
		addBorderNodes(leftEdges);
		// Both arrays hold the keys 0 to 7, so id 4 gets two children for every corner.
		if (id == 4) addBorderNodes(rightEdges);
	}

	/** Copy constructor. */
	public BorderNode(BorderNode prototype) {
		super(prototype);
		cornerBox.setTo(prototype.cornerBox);
		overrideBox = BoundingBox.copyOf(prototype.overrideBox);
	}

	protected final int getLastNodeId() { return lastNodeId; }

	/** Resizes the node when one of its corners is dragged.
	 *
	 * <p>The drag is turned into the node's unrotated axes and half of it is applied to each side
	 * of every dragged axis. With a constraint box, the other axes follow its aspect ratio. The
	 * node is moved so that the opposite corner stays in place.</p> */
	@Override
	protected void handleTouch(Pointer pointer, int corner, Vector3 drag) {
		final SceneNode node = getTarget();
		int pointerId = pointer.getId();
		// Resizing needs a bit on the target, a corner rather than the node itself, and a pointer
		// other than the one that last moved the node. Otherwise the touch goes to the superclass,
		// unless this pointer made the last resize.
		if (node.hasAnyBit(2, 16384)
			&& (corner != -2)
			&& (pointerId != getPointerId())) {

			final Transform local = node.getLocalTransform();
			final Vector3 move = Vector3.obtainTemp(); // drag inverse of rotation
			// The drag is turned by the inverse of the local transform so that its components line
			// up with the pick shape's axes.
			final Transform reverseSpin = local.obtain(1);
			reverseSpin.setTransform(local);
			reverseSpin.negate();
			move.set(drag);
			reverseSpin.transformVector(move, 0);
			local.release(1);

			final BoundingBox originBox = BoundingBox.copyPooled(node.getPickShape());
			final BoundingBox nodeBox = BoundingBox.obtainPooled(); // for dragging node
			nodeBox.setTo(originBox);
			final int[] dragAxis = tmpIndices;
			final Vector3 nodeMax = Vector3.obtainTemp();
			nodeMax.setZero();
			// An axis side of 1 leaves that axis alone. For example, a drag of +10 on x from side
			// 2 widens the box by 5 on each end (width +10), and move.x = 5 later shifts it so
			// that the min side stays put. From side 0, the box shrinks by 10 and the same shift
			// keeps the max side put.
			for (int i = 0; i < 3; i++) {
				dragAxis[i] = CollisionUtil.arityOfCodeKind(i, corner);
				if (dragAxis[i] != 1) {
					float arg = move.getComponent(i) * 0.5f;
					move.setComponent(i, arg);
					if (dragAxis[i] == 0) {
						arg = -arg;
					}
					nodeMax.setComponent(i, arg);
				}
			}

			if (!nodeMax.isZero()) {
				for (int i = 0; i < 3; i++) {
					float arg = nodeMax.getComponent(i);
					nodeBox.setMin(i, nodeBox.getMin(i) - arg);
					nodeBox.setMax(i, nodeBox.getMax(i) + arg);
				}

				// A constraint comes from overrideBox while hasOverride is set, else from the
				// original box while the pointer owner reports that button down.
				BoundingBox constraint = null;
				final BoundingBox testBox = overrideBox;
				if (testBox != null) {
					nodeBox.unionWith(testBox);
					if (hasOverride) constraint = testBox;
				}
				if (constraint == null && pointer.getOwner().isButtonDown(-2147483645)) {
					constraint = originBox;
				}
				// This value is used as the index of the axis whose size drives the others.
				final int associatedAxis = move.quantizedHash();
				if (constraint != null) {
					// keep the constraint's aspect ratio on the other axes
					for (int i = 0; i < 3; i++) {
						if (i != associatedAxis) {
							// Example: a constraint of 200 by 100 with axis 0 driving and a new
							// width of 300 gives ratio2 = 2 and offsetSize = 150 for axis 1, and
							// half of the change is written to move on that axis if it is dragged.
							float ratio2 = constraint.getSize(associatedAxis) / constraint.getSize(i);
							float offsetSize = nodeBox.getSize(associatedAxis) / ratio2;
							float diffSize = offsetSize - originBox.getSize(i);
							if (dragAxis[i] == 0) {
								diffSize = -diffSize;
								move.setComponent(i, diffSize / 2);
							} else if (dragAxis[i] == 2) {
								move.setComponent(i, diffSize / 2);
							}
							nodeBox.inflateAxis(i, offsetSize);
						}
					}
				}
				// The shape is attached only when the outcode is 0, but move is still applied
				// below in either case.
				if (nodeBox.getOutcode() == 0) {
					SentityHelper.setFlagsRecursive(node, 2, 1);
					applyClip(nodeBox);
					node.attachShape(nodeBox);
					// axes the node did not take keep their size and do not move
					BoundingBox actual = node.getPickShape();
					// The node may not take every size asked for; such axes get the node's real
					// bounds back and zero movement.
					for (int i = 0; i < 3; i++) {
						if (nodeBox.getSize(i) != actual.getSize(i)) {
							move.setComponent(i, 0.0f);
							nodeBox.setMin(i, actual.getMin(i));
							nodeBox.setMax(i, actual.getMax(i));
						}
					}
				}
			}
			// Temps are released in reverse order of obtainTemp: nodeMax here, and move at the
			// end.
			Vector3.releaseTemp(); // done with nodeMax

			if (!move.isZero()) {
				final RenderVisitor v = getState2();
				if (v != null) {
					Vector3 grow = Vector3.obtainTemp();
					Vector3 shrink = Vector3.obtainTemp();
					Vector3 anchor = Vector3.obtainTemp();
					grow.setZero();
					shrink.setZero();
					for (int i = 0; i < 3; i++) {
						// Example: a width going from 100 to 150 gives f = 0.5 (grow), and from
						// 100 to 80 gives f = -0.2 (shrink).
						float f = (nodeBox.getSize(i) / originBox.getSize(i)) - 1f;
						if (f > 0) grow.setComponent(i, f);
						else if (f < 0) shrink.setComponent(i, f);
					}
					// The visitor scales about the corner opposite the dragged one in the original
					// box.
					originBox.extractCorner(CollisionUtil.reverseCode(corner), anchor);
					if (!grow.isZero()) {
						v.onRender(node, anchor, grow, true);
					}
					if (!shrink.isZero()) {
						v.onRender(node, anchor, shrink, false);
					}
					Vector3.releaseTemps(3);
				}
				Vector3 delta = Vector3.obtainTemp();
				delta.set(move);
				// move is in the unrotated axes, so it is turned back through the local transform
				// before it moves the node.
				local.transformVector(delta, 0);
				node.getTransformForUpdate().setVector(1, delta);
				Vector3.releaseTemp();
			}
			Vector3.releaseTemp();
			// Frees the two pooled boxes, originBox and nodeBox.
			BoundingBox.freeSlot(2);
			lastNodeId = pointerId;
		} else if (pointerId != getLastNodeId()) {
			super.handleTouch(pointer, corner, drag);
		}
	}

	/** A drag on this node or on one of its corner nodes resizes the node. */
	@Override
	public void onEvent(Poolable event_, InputNode source) {
		super.onEvent(event_, source);
		// Events that are already pooled, or that have none of the mask bits set, are ignored.
		if (event_.pooled || !((event_.index & 0x1bf0) != 0)) return;
		final Pointer pointer = ((PointerEvent) event_).getPointer();
		if ((event_.index & 0xb0) != 0) {
			// Only type 128 drags; every other type in the 0xb0 mask is still acquired so that it
			// goes no further.
			if (event_.index == 128) {
				if (hasFlag(2097152) && setController(pointer)) {
					dispatchTouch(pointer, (source == this) ? -2 : source
						.getKey2());
				}
			}
			event_.acquire(source);
		}
	}

	/** Places each corner node in its corner of the given bounds, a fifth of their size.
	 *
	 * @param outer Bounds of this node
	 */
	@Override
	protected void applyClip(BoundingBox outer) {
		final BoundingBox inner = BoundingBox.obtainPooled();
		// Each corner box is a fifth of the bounds: a width of 50 gives corner boxes 10 wide.
		final float h = 0.2f, hX = h * outer.width(), hY = h * outer.height(),
			hZ = h * outer.getZ();
		for (int i = 0, n = getChildCount(); i < n; i++) {
			InputNode layer = (InputNode) getChildAt(i);
			switch (layer.getKey2()) {
				// Children whose key lies outside 0 to 7 get no shape.
				default -> layer = null;
				case 0 -> inner.setBounds(outer.minX, outer.minY, outer.minZ, outer.minX + hX, outer.minY + hY, outer.minZ + hZ);
				case 1 -> inner.setBounds(outer.maxX - hX, outer.minY, outer.minZ, outer.maxX, outer.minY + hY, outer.minZ + hZ);
				case 2 -> inner.setBounds(outer.minX, outer.maxY - hY, outer.minZ, outer.minX + hX, outer.maxY, outer.minZ + hZ);
				case 3 -> inner.setBounds(outer.maxX - hX, outer.maxY - hY, outer.minZ, outer.maxX, outer.maxY, outer.minZ + hZ);
				case 4 -> inner.setBounds(outer.minX, outer.minY, outer.maxZ - hZ, outer.minX + hX, outer.minY + hY, outer.maxZ);
				case 5 -> inner.setBounds(outer.maxX - hX, outer.minY, outer.maxZ - hZ, outer.maxX, outer.minY + hY, outer.maxZ);
				case 6 -> inner.setBounds(outer.minX, outer.maxY - hY, outer.maxZ - hZ, outer.minX + hX, outer.maxY, outer.maxZ);
				case 7 -> inner.setBounds(outer.maxX - hX, outer.maxY - hY, outer.maxZ - hZ, outer.maxX, outer.maxY, outer.maxZ);
			}
			if (layer != null) {
				layer.attachShape(inner);
			}
		}
		// Returns the pooled inner box before the bounds are recorded for pick.
		BoundingBox.clearPool();
		cornerBox.setTo(outer);
	}

	@Override
	public void pick(Ray3D pick, ValueSink results) {
		BoundingBox b = getPickShape();
		// Corners are laid out again only when the flag is set and the shape has moved since the
		// last layout.
		if (hasFlag(2097152) && !b.equalsBox(cornerBox)) {
			applyClip(b);
		}
		super.pick(pick, results);
	}

	protected void addBorderNodes(final int[] corners) {
		Scene scene = getRoot();
		for (int i = 0; i < corners.length; i++) {
			// Each corner child carries its corner key as flags and sends its events to this node
			// as handler.
			InputNode p = (InputNode) scene.createTyped(10, 5);
			p.setFlags(corners[i]);
			p.setHandler(this);
			p.initialize(944);
			addChildAt(p);
		}
	}

	@Override
	public void attachTo(SceneNode parent) {
		super.attachTo(parent);
		for (int i = 0, n = getChildCount(); i < n; i++) {
			InputNode child = (InputNode) getChildAt(i);
			child.attachTo(this);
			child.setFlag2(false);
		}
	}

	@Override
	public void reapplyState(int level) {
		super.reapplyState(level);
		// Bit 2 of level skips the children; otherwise bit 1 sets their flag.
		if ((level & 2) == 0) SentityHelper.setAllFlag(getChildren(),
			(level & 1) != 0);
	}

	@Override
	public Object copy() {
		return new BorderNode(this);
	}
}
