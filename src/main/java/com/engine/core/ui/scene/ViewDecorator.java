/*
 * Wraps one scene node to answer two questions for the view: which engine owns its tree, read from
 * the tree root's context, and how a point maps into a node's local space.
 */
package com.engine.core.ui.scene;

import com.b.e.engine.GameEngine;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.game.engine.math.vector.Vector3;

/**
 * View-side helper for one scene node: the engine that owns the node's scene and the mapping of
 * points from the root of the node's tree into a node's own space.
 */
public final class ViewDecorator {

    private final SceneNode node;

    private ViewDecorator(SceneNode node) {
        this.node = node;
    }

    public static ViewDecorator forNode(SceneNode node) {
        return new ViewDecorator(node);
    }

    /**
     * The engine of the scene that created the node.
     */
    public GameEngine getOwnerEngine() {
        return node.getRoot().getContext();
    }

    /**
     * Maps the point in place from the space of the target's tree root into the target's space.
     */
    public void toLocal(SceneNode target, Vector3 point) {
        // Uses the target's own tree root; the wrapped node plays no part in this mapping, and the
        // point is overwritten with the result.
        target.transformPoint(SentityHelper.getRoot(target), point);
    }
}
