// Stand-in for LG's 3D display kit Real3DInfo (com.lge.real3d), written from its callers in
// com.engine.android.view.render.display.stereo.lge.Real3DSurface: the 3D format asked of a surface.
// Real3D refuses every format (no 3D display), so the stand-in keeps none of it.
package com.lge.real3d;

public class Real3DInfo {
    public Real3DInfo(boolean enabled, int type, int order) {
    }
}
