/*
 * Holds one object fixed at construction; subclasses only give it a role.
 */
package com.game.platform.impl.graphics.g3d.gles;

public class WrapperNode {

    private final Object wrapped;

    protected WrapperNode(Object wrapped) {
        this.wrapped = wrapped;
    }

    public final Object getWrapped() { return wrapped; }

}
