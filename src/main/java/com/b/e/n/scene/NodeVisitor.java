/*
 * Receives objects through offer and hands each ChildrenNode to visit: every primitive's
 * attributes for a CompositeMesh, and the matrix for a Sprite. Other objects are ignored, and
 * offer always returns 0.
 */
package com.b.e.n.scene;

import com.core.util.Sink;

public abstract class NodeVisitor extends Sink {

	private final NodeFactory factory;

	protected NodeVisitor(NodeFactory factory) {
		this.factory = factory;
	}

	@Override
	public int offer(Object v) {
		if (v instanceof CompositeMesh) {
			CompositeMesh cm = (CompositeMesh) v;
			int count = cm.getPrimitiveCount();
			for (int i = 0; i < count; i++) {
				ChildrenNode va = cm.getAttributes(i);
				visit(va);
			}
		} else if (v instanceof Sprite) {
			Sprite sp = (Sprite) v;
			ChildrenNode va = sp.getMatrix();
			visit(va);
		}
		return 0;
	}

	public void visit(ChildrenNode child) {

	}

	@Override
	public void reset() {
		super.reset();
	}

}
