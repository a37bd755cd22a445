// Stand-in for HTC's 3D display kit DisplaySetting (com.htc.view), written from its callers in
// com.engine.android.view.render.display.stereo.htc.HtcStereoSurface. It reports no 3D display:
// setting the stereoscopic 3D format of a surface always fails.
package com.htc.view;

import android.view.Surface;

public class DisplaySetting {
    /**
     * The format argument is ignored, so every format gets the same refusal.
     */
    public static boolean setStereoscopic3DFormat(Surface surface, int format) {
        return false;
    }
}
