/*
 * Wraps an object as a state, such as a template's default.
 */
package com.game.platform.impl.graphics.g3d.gles;

public class StateNode extends WrapperNode {

    public StateNode(Object wrapped) {
        super(wrapped);
    }

}
