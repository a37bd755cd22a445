package com.b.e.al.visitors;

import com.app.pool.Poolable;
import com.b.e.scene.Scene;

/** Node that hands recycled events on to its parent, if it has one. */
public class EventForwardNode extends InputNode {
	public EventForwardNode(Scene scene, int id) {
		super(scene, id);
	}

	public EventForwardNode(EventForwardNode prototype) {
		super(prototype);
	}

	@Override
	public void setSequence(Poolable event) {
		// The cast needs the parent to be a SceneNode; a detached node recycles the event itself.
		var source = (InputNode) getParent();
		if (source == null) {
			super.setSequence(event);
		} else {
			source.setSequence(event);
		}
	}

	@Override
	public Object copy() {
		return new EventForwardNode(this);
	}
}
