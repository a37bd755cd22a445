/*
 * Wraps an object as a target, such as a template's default.
 */
package com.game.platform.impl.graphics.g3d.gles;

public class TargetNode extends WrapperNode {

    public TargetNode(Object wrapped) {
        super(wrapped);
    }

}
