package com.app.engine.render.camera;

import com.b.e.n.scene.DualPanel;

/**
 * The head of the 3D view when it renders in stereo: the pair of eye cameras.
 */
public class CameraRig {
    private final DualPanel stereo;

    public CameraRig(DualPanel stereo) {
        this.stereo = stereo;
    }

    public final DualPanel getStereo() {
        return stereo;
    }
}
