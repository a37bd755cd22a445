package com.app.engine.scene.editor;

import com.app.engine.view.list.ListModel;

/**
 * Style that carries the editor which owns the overlays; copies share the same owner. It is a list
 * model with no entries, so list windows (GridView, kind 576) take it too.
 */
public class NodeHolder extends ListModel {
	public final EntityEditor owner;
	public NodeHolder(EntityEditor owner) {
		super(new Object[0]);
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
