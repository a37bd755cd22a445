/*
 * Builds the OpenGL ES 2.0 render pipeline for a game that also serves as its activity holder.
 */
package com.framework.android.activity;

import com.b.e.engine.GameEngine;
import com.b.e.n.scene.RenderPipeline;
import com.game.platform.android.graphics.opengl.gles20.GlesPipeline;

/**
 * Makes the game's render pipeline: OpenGL ES 2.0 through EGL, drawn into the activity's views.
 */
public abstract class RenderFactory {

    public static RenderPipeline createPipeline(ActivityHolder holder) {
        // holder must also be a GameEngine, as AndroidGame is; otherwise the cast throws.
        return new GlesPipeline((GameEngine) holder, holder.getActivity());
    }
}
