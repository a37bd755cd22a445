package com.app.engine.scene.editor;

import com.b.e.scene2.Style;

/**
 * Style that carries the editor which owns the overlays; copies share the same owner.
 */
public class NodeHolder extends Style {
	public final EntityEditor owner;
	public NodeHolder(EntityEditor owner) {
		this.owner = owner;
	}
	public NodeHolder(NodeHolder spec) {
		super(spec);
		this.owner = spec.owner;
	}
	@Override
	public Object copy() {
		return new NodeHolder(this);
	}
}
