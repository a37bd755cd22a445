/*
 * Render callbacks for a scene node. The two notify methods take vector points, and the try
 * variants also take a pointer and return a boolean.
 */
package com.b.e.al.visitors;

import com.b.e.al.input.Pointer;
import com.b.e.scene.SceneNode;
import com.game.engine.math.vector.Vector3;

public interface RenderVisitor {

    public void onRender(SceneNode node, Vector3 start, Vector3 end, boolean flag);

    public boolean tryRender(SceneNode node, Vector3 point, Pointer pointer);

    public void onFinish(SceneNode node, Vector3 point);

    public boolean tryFinish(SceneNode node, Vector3 point, Pointer pointer);

}
