package com.b.e.q.scene2;

import com.app.bits.FlagSet;
import com.util.array.ObjectList;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.Shape;
import com.b.e.q.geom.Shape2D;
import com.game.engine.math.vector.Vector3;
import com.core.util.Copyable;

/**
 * A node inside a scene that tracks a set of child shapes, their combined bounds and total area.
 */
public abstract class SceneNode extends FlagSet implements Copyable {
	private static final Vector3 SCRATCH = new Vector3();
	protected static float limitX, limitY;

	protected Object userData;
	protected Spec config;
	protected int frameCounter;
	protected float scale;
	private Simulation simulation;
	private float threshold;
	private BoundingBox tempState;
	private Shape[] children;
	private Vector3 scratch;
	private float total;
	private ObjectList scene;

	// Rebuilds the combined bounds and total area of all children, then updates the threshold
	private void recompute() {
		int size = childCount();
		// The pooled box type follows child 0, so there must be at least one child; the box is
		// recycled below.
		Shape n = childAt(0) instanceof Shape2D ? BoundingBox2.obtain() : BoundingBox.obtainPooled();
		float areaSum = 0;

		n.reset();

		for(int i = 0; i < size; i++) {
			Shape bbx = childAt(i);
			areaSum += bbx.getArea();
			n.unionWith(bbx);
		}

		// The pooled box is copied into tempState before recycle, since it must not be used once
		// returned.
		if(n instanceof BoundingBox2) tempState.copyOf((BoundingBox2)n);
		else tempState.setTo((BoundingBox)n);

		n.recycle();
		total = areaSum;

		if(config.index == 1) {
			// Float.MAX_VALUE for maxValue means no fixed threshold, so it scales with area, e.g.
			// total 20 and minValue 0.5 give 10.
			threshold = config.maxValue == Float.MAX_VALUE ? total * config.minValue : config.maxValue;
		} else {
			threshold = 0;
		}
	}

	protected final Shape childAt(int n) {
		// Uses the local copies once applyNodeState has created them, otherwise reads the target's
		// children directly.
		return children != null ? children[n] : config.target.childAt(n);
	}

	public final void applyIfNonZero(BoundingBox b) {
		if(b.width() != 0) applyNodeState(b);
	}

	protected void applyNodeState(BoundingBox b) {
		Named target = config.target;
		BoundingBox reference = target.getRoot();

		// When b equals the root bounds the local copies are dropped, so the target's children are
		// read directly and the totals recomputed from them.
		if(!reference.equalsBox(b)) {
			int size = target.childCount();

			// The array is sized once, by the child count at first use; a later larger target
			// count would overrun it.
			if(children == null) {
				children = new Shape[size];
			}

			// map every child of the target from the reference bounds onto the given bounds
			for(int i = 0; i < size; i++) {
				Shape s = target.childAt(i);
				// Each child is copied once on first use and then reused, being reinterpolated on
				// every later call.
				if(children[i] == null) children[i] = (Shape) s.copy();
				children[i].interpolateFrom(s, reference, b);
			}
		} else {
			children = null;
		}

		recompute();
	}

	public final int computeMode() {
		// Index 0 returns mode 0 at once, before the frame counter or loader calls.
		if(config.index == 0) return 0;
		boolean activeA = hasActiveChildren();

		int result;

		if(!activeA) {
			// The limits are static, shared by all nodes and scaled per node.
			boolean activeB = isInside(limitX * scale, limitY * scale);

			// stays active for up to 15 consecutive frames outside the limits
			frameCounter = activeB ? 0 : frameCounter + 1;
			// With the counter reset inside the limits, e.g. 15 frames outside in a row turn the
			// mode from 2 to 0.
			activeB = frameCounter < 15;

			result = activeB ? 2 : 0;

			findLoader(activeB ? 4 : 6);
					
		} else {
			// Any bound attached object forces mode 6, skipping the limit test and leaving
			// frameCounter unchanged.
			result = 6;
		}

		getEntryData(result);

		return result;
	}

	public final boolean hasActiveChildren() {
		int i = 0;
		if(scene != null) {
			for(int l = scene.size(); i < l; i++) {
				// Every entry of scene must be an Attachable, or the cast throws.
				if(((Attachable)scene.get(i)).isBound()) return true;
			}
		}

		return false;
	}


	protected abstract boolean isInside(float x, float y);

	public void setUserData(Object u) {
		userData = u;
	}

	public final Simulation getSimulation() {
		return simulation;
	}

	public abstract void transform(Vector3 out);

	public abstract void accept(com.b.e.q.transform2.Transform t);

	public abstract boolean handle(com.b.e.q.transform2.Transform t);

	protected final int childCount() {
		return config.target.childCount();
	}

	public final void applyScratch() {
		transform(scratch);
	}

}
