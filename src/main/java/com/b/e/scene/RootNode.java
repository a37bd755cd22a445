/*
 * Scene node with a single child slot, filled by addRootChild, whose occupant is the target it
 * exposes. Enabling or disabling the root is passed on to that target only when it is a
 * ColorLayer.
 */
package com.b.e.scene;

import com.b.e.view.ColorLayer;
import com.b.e.view.TargetProvider;

public class RootNode extends SceneNode implements TargetProvider {

    protected RootNode(RootNode from) {
        super(from);
    }

    public RootNode(Scene scene, int width, int height) {
        super(scene, width, height);
        initChildren(1, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        SceneNode target = getTarget();
        if (target instanceof ColorLayer) {
            target.setEnabled(enabled);
        }
    }

    public void addRootChild(SceneNode array) {
        setChild(0, array);
    }

    @Override
    public final SceneNode getTarget() {
        return getChildAt(0);
    }

}
