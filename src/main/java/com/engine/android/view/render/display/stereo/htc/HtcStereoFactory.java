/*
 * Detects one stereoscopic device family by its build strings and builds an HtcStereoSurface.
 * create does not call isSupported, so callers must check support first.
 */
package com.engine.android.view.render.display.stereo.htc;

import android.os.Build;

import com.game.platform.runtime.ClassPresence;
import com.engine.android.view.render.display.stereo.BaseStereoRenderer;
import com.game.platform.view.DrawableView;
import com.game.platform.impl.graphics.g3d.gles.RenderContext;
import com.b.e.view.Listener;

public abstract class HtcStereoFactory {
    public static BaseStereoRenderer create(RenderContext renderContext, Listener listener, DrawableView drawable, int i) {
        return new HtcStereoSurface(renderContext, drawable);
    }

    public static boolean isSupported() {

        boolean check = false;

        // Check for the model/device
        if ((Build.MODEL != null && Build.MODEL.indexOf("EVO 3D") >= 0) ||
                (Build.DEVICE != null && Build.DEVICE.indexOf("shooter") >= 0))  {
            check = true;
        }

        // Check for class
        if(check && ClassPresence.isClassLoadable("com.htc.view.DisplaySetting")) {
            return true;
        }

        return false;
    }
}
