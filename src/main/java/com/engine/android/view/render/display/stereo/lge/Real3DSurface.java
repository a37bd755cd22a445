/*
 * Stereo renderer that sets stereo mode 4 at construction and attaches a Real3D object to the
 * drawable's surface holder with fixed Real3DInfo settings.
 */
package com.engine.android.view.render.display.stereo.lge;

import android.view.SurfaceView;

import com.engine.android.view.render.display.stereo.BaseStereoRenderer;
import com.game.platform.view.DrawableView;
import com.game.platform.impl.graphics.g3d.gles.RenderContext;
import com.lge.real3d.Real3D;
import com.lge.real3d.Real3DInfo;

public class Real3DSurface extends BaseStereoRenderer {
    private Real3D real3D;

    protected Real3DSurface(RenderContext renderContext, DrawableView drawable) {
        super(renderContext, drawable);
        this.setStereoMode(4);

        // The drawable's view must be a SurfaceView, or this cast throws ClassCastException.
        this.real3D = new Real3D(((SurfaceView) drawable.getView()).getHolder());
        this.real3D.setReal3DInfo(new Real3DInfo(true, 1, 0));
    }
}
