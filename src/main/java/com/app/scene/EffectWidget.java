/*
 * Control widget that, on construction, pushes a scene onto its layer with arguments 34, 535 and
 * 0.
 */
package com.app.scene;

import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.TargetQuery;

public class EffectWidget extends ControlWidget {
    public EffectWidget(SplashScene app, int layer, int subtype,
            TargetQuery params) {
        super(app, layer, subtype, params);
        SceneBase2.pushScene(getLayer(), 34, 535, 0);
    }
}
