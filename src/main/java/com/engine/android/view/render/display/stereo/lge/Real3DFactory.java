/*
 * Reports stereo support when the com.lge.real3d.Real3D class can be loaded, and builds a
 * Real3DSurface for the given render context and drawable without checking support itself.
 */
package com.engine.android.view.render.display.stereo.lge;

import com.game.platform.runtime.ClassPresence;
import com.engine.android.view.render.display.stereo.BaseStereoRenderer;
import com.game.platform.view.DrawableView;
import com.game.platform.impl.graphics.g3d.gles.RenderContext;
import com.b.e.view.Listener;

public abstract class Real3DFactory {
    public static BaseStereoRenderer create(RenderContext renderContext, Listener listener, DrawableView drawable, int i) {
        return new Real3DSurface(renderContext, drawable);
    }

    public static boolean isSupported() {
        return ClassPresence.isClassLoadable("com.lge.real3d.Real3D");
    }
}
