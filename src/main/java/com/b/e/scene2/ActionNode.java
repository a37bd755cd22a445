/*
 * Abstract scene node built with a SceneBase parent, type and subtype.
 */
package com.b.e.scene2;

import com.b.e.scene.SceneNode;

public abstract class ActionNode extends SceneNode {

    public ActionNode(SceneBase parent, int type, int subType) {
        super(parent, type, subType);
    }
}
