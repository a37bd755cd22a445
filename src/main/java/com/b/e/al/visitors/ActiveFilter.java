/*
 * Accepts only InputNode objects that own a selection list. Other objects and null are rejected.
 */
package com.b.e.al.visitors;

import com.core.util.Filter;

class ActiveFilter extends Filter {
    
    @Override
    public boolean accepts(Object input) {
        if (input instanceof InputNode) {
            InputNode node = (InputNode) input;
            return node.hasChildren();
        }
        return false;
    }
    
}
