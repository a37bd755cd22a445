package com.b.e.scene2;

import com.b.e.al.visitors.InputNode;
import com.b.e.al.visitors.MultiTouchNode;
import com.b.e.q.geom.BoundingBox;
import com.app.pool.Poolable;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityWorld;
import com.app.engine.render.Renderer;

/**
* The Class HighlightWidget.
*/
public class HighlightWidget extends SceneNode {
	
	/**
	 * Instantiates a new highlight widget.
	 *
	 * @param layer
	 *            the layer
	 * @param kind
	 *            the kind
	 * @param subKind
	 *            the sub kind
	 */
	public HighlightWidget(final SceneBase layer, final int kind, final int subKind) {
		super(layer, kind, subKind);
		setBits(1 << 1, 260);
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
		// Here the lower Z bound moves to the far Z edge, unlike BorderedWidget, which uses three
		// quarters of the depth.
		out.minZ = clipShape.getZ2();
		return out;
	}

	/**
	 * Acquire.
	 *
	 * @param p
	 *            the p
	 */
	@Override
	public final void setSequence(final Poolable p) {
	}

	/**
	 * Apply selection.
	 *
	 * @param sprite
	 *            the sprite
	 * @param q
	 *            the q
	 */
	protected void applySelection(final Renderer sprite, final SentityWorld q) {
		// Fails with a ClassCastException unless the world's layer is a MultiTouchNode.
		final MultiTouchNode mode = (MultiTouchNode) q.getLayer();
		this.getLayer().setRenderState(sprite, mode);
	}

	/**
	 * Handle selection.
	 *
	 * @param q
	 *            the q
	 */
	public final void handleSelection(final SentityWorld q) {
		this.applySelection(((Scene) q.getRoot()).getSprite(), q);
	}
}
