package com.b.e.xmlobject;

import com.core.util.Supplier;

/** 
 * Convenience class used as a factory for XML deserialization.
 */
class ResourceNodeFactory implements Supplier {
    @Override
    public Object get() {
        // Each call returns a fresh node, so readChildList never shares one instance between two
        // elements.
        return new ResourceNode();
    }
}
