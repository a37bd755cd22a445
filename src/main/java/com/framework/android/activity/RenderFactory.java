package com.framework.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.b.e.engine.GameEngine;
import com.b.e.n.scene.RenderPipeline;
import com.game.platform.android.graphics.opengl.gles20.GlesPipeline;

/**
 * Makes the game's OpenGL ES 2.0 render pipeline, where the device has OpenGL ES 2.0.
 */
public abstract class RenderFactory {

    /** The GL pipeline for the game, or null when the device has no OpenGL ES 2.0. */
    public static RenderPipeline createPipeline(ActivityHolder holder) {
        ActivityManager manager = (ActivityManager) holder.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = manager.getDeviceConfigurationInfo();
        if (info == null || info.reqGlEsVersion < 0x20000) {
            return null;
        }
        return new GlesPipeline((GameEngine) holder, holder.getActivity());
    }
}
