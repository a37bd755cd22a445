/*
 * Input node that is flagged with 16777216 when it is built and renders itself through PickHelper
 * along the unit Z axis at the given distance; the pick ray is not used, and copy goes through the
 * copy constructor.
 */
package com.b.e.al.visitors;

import com.b.e.q.geom.Ray3D;
import com.game.engine.math.vector.Vector3;
import com.b.e.q.scene.PickHelper;
import com.b.e.scene.Scene;
import com.core.util.ValueSink;

/** Node whose own geometry is rendered through {@link PickHelper}. */
public class PaintNode extends InputNode {

	public PaintNode(Scene scene, int id) {
		super(scene, id);
		addFlags(16777216);
	}

	/** Copy constructor. */
	public PaintNode(PaintNode prototype) {
		super(prototype);
	}

	@Override
	public void renderSelf(Ray3D pick, float distance, ValueSink results) {
		PickHelper.renderEntity(this, Vector3.UNIT_Z, distance, results, 0);
	}

	@Override
	public Object copy() {
		return new PaintNode(this);
	}
}
