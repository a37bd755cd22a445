/*
 * Scene node with the fixed kind 24 and key 0, and no behaviour of its own beyond copying.
 */
package com.game.core.scene.widget;

import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;

/**
 * Plain scene node of kind 24, as the scene creates it for that cell id.
 */
public class Content extends SceneNode {

    public Content(Scene scene) {
        super(scene, 24, 0);
    }

    public Content(Content other) {
        super(other);
    }

    @Override
    public Object copy() {
        // Builds the copy through this class's constructor, so the copy keeps the Content type.
        return new Content(this);
    }
}
