/*
 * Accepts exactly the objects that implement Hook. null and all other objects fail.
 */
package com.b.e.al.visitors;

import com.core.util.Filter;

class TypeFilter extends Filter {
    
    @Override
    public boolean accepts(Object input) {
        if (input instanceof Hook) {
            return true;
        }
        return false;
    }
    
}
