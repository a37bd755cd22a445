package com.b.e.scene2;

import com.b.e.al.visitors.InputNode;
import com.b.e.q.geom.BoundingBox;
import com.app.pool.Poolable;
import com.app.pool.RecycleListener;
import com.b.e.scene.SceneNode;

/**
* The Class BorderedWidget.
*/
public class BorderedWidget extends SceneNode {
	
	/** The overlay. */
	private RecycleListener overlay;

	/**
	 * Instantiates a new bordered widget.
	 *
	 * @param layer
	 *            the layer
	 * @param kind
	 *            the kind
	 * @param subKind
	 *            the sub kind
	 */
	public BorderedWidget(final SceneBase layer, final int kind, final int subKind) {
		// Order matters: the super constructor must run before the layer flags and the first layer
		// are configured, since getFirstLayer reads state it sets up.
		super(layer, kind, subKind);
		setBits(1 << 1, 260);
		// A slot for the scene's back item (SceneOverlayController.applyCommands adds it here).
		initChildren(1, true);
		final InputNode firstLayer = getFirstLayer();
		firstLayer.setOverride(-Integer.MAX_VALUE, false);
		firstLayer.initialize(15359);
	}

	/**
	 * Apply clip shape.
	 *
	 * @param clipShape
	 *            the clip shape
	 * @param out
	 *            the out
	 * @return the bounding box
	 */
	@Override
	protected BoundingBox computeBounds(final BoundingBox clipShape, final BoundingBox out) {
		out.setTo(clipShape);
		// Only the lower Z bound is moved, to three quarters of the way along the clip depth; X, Y
		// and the upper Z stay as copied from the clip shape.
		out.minZ = clipShape.lerpZ(0.75f);
		return out;
	}

	/**
	 * Acquire.
	 *
	 * @param p
	 *            the p
	 */
	@Override
	public void setSequence(final Poolable p) {
		// With no overlay set, acquiring a poolable is a no-op.
		if (this.overlay != null) {
			this.overlay.onRecycle(p);
		}
	}
}
