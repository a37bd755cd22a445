/*
 * Plain control widget that adds no behaviour to ControlWidget beyond its constructor.
 */
package com.app.scene;

import com.b.e.scene2.TargetQuery;

public class GenericWidget extends ControlWidget {
    public GenericWidget(SplashScene scene, int layer, int subtype,
            TargetQuery params) {
        super(scene, layer, subtype, params);
    }
}
