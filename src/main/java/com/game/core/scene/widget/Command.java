/*
 * Scene node with the fixed kind 25 and key 0, and no behaviour of its own beyond copying.
 */
package com.game.core.scene.widget;

import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;

/**
 * Plain scene node of kind 25, as the scene creates it for that cell id.
 */
public class Command extends SceneNode {

    public Command(Scene scene) {
        super(scene, 25, 0);
    }

    public Command(Command other) {
        super(other);
    }

    @Override
    public Object copy() {
        // Builds the copy through this class's constructor, so the copy keeps the Command type.
        return new Command(this);
    }
}
