/*
 * Declares a single callback that receives the SceneBase2 scene to draw.
 */
package com.b.e.engine;

import com.b.e.scene2.SceneBase2;

public interface DrawListener {
    void onDraw(SceneBase2 scene);
}
