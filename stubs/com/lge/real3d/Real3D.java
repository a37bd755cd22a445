// Stand-in for LG's 3D display kit Real3D (com.lge.real3d), written from its callers in
// com.engine.android.view.render.display.stereo.lge.Real3DSurface. It reports no 3D display: the
// surface keeps drawing in 2D and setting a 3D format fails.
package com.lge.real3d;

import android.view.SurfaceHolder;

public class Real3D {
    /**
     * The holder is ignored; nothing is set on the surface.
     */
    public Real3D(SurfaceHolder holder) {
    }

    /** Asks the panel for a 3D format; there is no 3D panel, so it is refused. */
    public boolean setReal3DInfo(Real3DInfo info) {
        return false;
    }
}
