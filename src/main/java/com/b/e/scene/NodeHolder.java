/*
 * Cursor over a scene graph: storeValue sets the current node, push descends to the child at an
 * index, and pop climbs to the parent. graph starts null, so storeValue must come first.
 */
package com.b.e.scene;

import com.b.e.m.AbstractStack;

public class NodeHolder extends AbstractStack {

    private SceneNode graph;

    public NodeHolder() {
        super();
    }

    @Override
    public final void push(int index) {
        storeValue(graph.getNthChild(index));
    }

    @Override
    public final void pop() {
        storeValue(graph.parent);
    }

    @Override
    public final void storeValue(Object value) {
        super.storeValue(value);
        graph = (SceneNode) value;
    }

    @Override
    public final int count() {
        return graph.getChildCount();
    }

}
