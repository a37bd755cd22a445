/*
 * A flag filter with masks 0, 1049600 and 0. It also rejects an InputNode whose target has a root
 * widget that lacks flag 1; a node whose target has no root widget still passes.
 */
package com.b.e.al.visitors;

import com.engine.core.bits.FlagFilter;
import com.b.e.scene2.ElementUtils;
import com.b.e.scene2.SceneBase2;

public class ModelFilter extends FlagFilter {

    public ModelFilter() {
        super();
        setMasks(0, 1049600, 0);
    }

    @Override
    public final boolean accepts(Object aspect) {
        boolean matches = super.accepts(aspect);
        if (matches) {
            SceneBase2 node = ElementUtils.findRootWidget(((InputNode) aspect).getTarget());
            if (node != null && !node.hasFlag(1)) {
                matches = false;
            }
        }
        return matches;
    }

}
