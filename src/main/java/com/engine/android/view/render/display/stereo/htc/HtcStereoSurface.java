/*
 * Stereo renderer that switches a SurfaceView's surface into a stereoscopic 3D format through
 * DisplaySetting. It turns the format on whenever the surface changes and off when the renderer
 * pauses.
 */
package com.engine.android.view.render.display.stereo.htc;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.engine.android.view.render.display.stereo.BaseStereoRenderer;
import com.game.platform.view.DrawableView;
import com.game.platform.impl.graphics.g3d.gles.RenderContext;
import com.htc.view.DisplaySetting;

public class HtcStereoSurface extends BaseStereoRenderer {

    private boolean stereoEnabled;
    private SurfaceHolder holder;

    protected HtcStereoSurface(RenderContext renderContext, DrawableView drawable) {
        super(renderContext, drawable);
        this.holder = ((SurfaceView) drawable.getView()).getHolder();
    }

    private void setStereo(boolean enabled) {
        // The flag is updated before the call, so a failed switch is not retried until the
        // opposite state has been requested first.
        if(enabled != this.stereoEnabled) {
            this.stereoEnabled = enabled;

            boolean succes = false;

            final Surface surface = this.holder.getSurface();

            try {
                succes = DisplaySetting.setStereoscopic3DFormat(surface, enabled ? 1 : 0);
            } catch(NoClassDefFoundError f) {
                succes = false;
            } catch (UnsatisfiedLinkError e) {
                succes = false;
            } catch (Exception e) {
                e.toString();
            }

            // Stereo mode 4 is set only after a successful enable; disabling leaves the mode as it
            // was.
            if(succes && enabled) {
                this.setStereoMode(4);
            }
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);

        this.setStereo(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        this.setStereo(false);
    }
}
