/*
 * Sink that calls onUpdate on each offered SceneNode, ignores other objects and always returns 0.
 */
package com.b.e.scene;

import com.core.util.Sink;

class ReleaseCallback extends Sink {

    public ReleaseCallback() {
    }

    @Override
    public int offer(Object v) {
        if (v instanceof SceneNode) {
            ((SceneNode) v).onUpdate();
        }
        return 0;
    }

}
