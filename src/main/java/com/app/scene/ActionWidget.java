/*
 * Control widget that forwards input and layout to an optional target node. Events 1 and 2 go to
 * the target's layer, and phase 3 layouts go to the target as its state. The constructor clears
 * bits 640 and sets 256 in flag group 2. While target is null it adds nothing else to
 * ControlWidget.
 */
package com.app.scene;

import com.b.e.scene.SceneNode;
import com.b.e.al.visitors.InputNode;
import com.b.e.scene2.TargetQuery;

public class ActionWidget extends ControlWidget {
    private SceneNode target;

    public ActionWidget(SplashScene scene, int layer, int type,
            TargetQuery targetQuery) {
        super(scene, layer, type, targetQuery);
        clearBits(2, 640);
        setBits(2, 256);
    }

    @Override
    public int matchesAny(SceneNode source, int type) {
        // The base result is kept and returned unchanged; the target handling is only a side
        // effect.
        int result = super.matchesAny(source, type);
        if (target != null) {
            // Event 1 selects the target's layer and event 2 deactivates it.
            if (type == 1) {
                InputNode targetLayer = target.getLayer();
                if (targetLayer != null) {
                    targetLayer.select();
                }
            } else if (type == 2) {
                InputNode targetLayer = target.getLayer();
                if (targetLayer != null) {
                    targetLayer.deactivate();
                }
            }
        }

        return result;
    }

    @Override
    protected void onLayout(int type, int phase) {
        super.onLayout(type, phase);
        // Only phase 3 is passed on, and it becomes the target's state.
        if (target != null && phase == 3) {
            target.setState(phase);
        }
    }
}
