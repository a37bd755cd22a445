/*
 * Growable list of SceneNode children that fulfils ChildContainer. The inherited ObjectList
 * supplies size() and the storage, and NodeArrayFactory makes each backing array as SceneNode[].
 */
package com.b.e.scene;

import com.util.array.ObjectList;

public class ChildArray extends ObjectList implements ChildContainer {

    public ChildArray(int i, int j) {
        super(i, j, NodeArrayFactory.getInstance());
    }

    @Override
    public final void addChild(SceneNode array) {
        super.add(array);
    }

    @Override
    public final void removeChild(SceneNode array) {
        super.remove(array);
    }

    @Override
    public final SceneNode getChild(int index) {
        return (SceneNode) get(index);
    }

}
