/*
 * Wraps an object as the context passed to template operations.
 */
package com.game.platform.impl.graphics.g3d.gles;

public class ContextNode extends WrapperNode {

    public ContextNode(Object wrapped) {
        super(wrapped);
    }

}
