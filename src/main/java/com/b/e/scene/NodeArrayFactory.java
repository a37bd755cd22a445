/*
 * Shared singleton that gives ObjectList its backing arrays as SceneNode[]. Storing any other type
 * in such an array throws ArrayStoreException.
 */
package com.b.e.scene;

import com.util.array.ObjectFactory;

public class NodeArrayFactory implements ObjectFactory {

    private static final NodeArrayFactory INSTANCE = new NodeArrayFactory();

    public static NodeArrayFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object[] newArray(int size) {
        return new SceneNode[size];
    }

}
