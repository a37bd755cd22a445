/*
 * Accepts only InputNode objects that own a selection list and are either attached or a
 * MultiTouchNode. Everything else is rejected.
 */
package com.b.e.al.visitors;

import com.core.util.Filter;

class OwnerFilter extends Filter {
    
    @Override
    public boolean accepts(Object input) {
        if (input instanceof InputNode) {
            InputNode node = (InputNode) input;
            if (node.hasChildren()) {
                if (node.isAttached() || node instanceof MultiTouchNode) {
                    return true;
                }
            }
        }
        return false;
    }
    
}
