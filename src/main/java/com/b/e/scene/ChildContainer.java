/*
 * Minimal contract for holding scene children: a count, add, remove and lookup by index.
 */
package com.b.e.scene;

public interface ChildContainer {

    public int size();

    public void addChild(SceneNode array);

    public void removeChild(SceneNode array);

    public SceneNode getChild(int index);

}
