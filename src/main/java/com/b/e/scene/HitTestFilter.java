/*
 * Filter that accepts a SceneNode other than the held node, provided its flag 524288 is clear and
 * the held node's canAdopt accepts it.
 */
package com.b.e.scene;

import com.core.util.Filter;

public class HitTestFilter extends Filter {

    private SceneNode object;

    @Override
    public boolean accepts(Object v) {
        if (v instanceof SceneNode && v != object) {
            SceneNode n = (SceneNode) v;
            if (!n.hasFlag(524288)) {
                return object.canAdopt(n);
            }
        }
        return false;
    }

}
