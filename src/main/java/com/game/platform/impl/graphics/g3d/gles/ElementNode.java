/*
 * Wraps an object as an element for template operations.
 */
package com.game.platform.impl.graphics.g3d.gles;

public class ElementNode extends WrapperNode {

    public ElementNode(Object wrapped) {
        super(wrapped);
    }

}
