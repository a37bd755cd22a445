/*
 * Filter that accepts only scene nodes that have no children.
 */
package com.b.e.scene;

import com.core.util.Filter;

public class EmptyFilter extends Filter {

    public EmptyFilter() {
    }

    @Override
    public boolean accepts(Object controller) {
        // Any argument that is not a SceneNode fails this cast with ClassCastException.
        SceneNode n = (SceneNode) controller;
        return n.getChildCount() == 0;
    }
}
