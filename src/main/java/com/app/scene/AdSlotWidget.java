/*
 * Control widget that, on each phase 2 layout, asks source 0 of the scene's social manager to
 * refresh.
 */
package com.app.scene;

import com.b.e.social.SocialManager;
import com.b.e.scene2.TargetQuery;

public class AdSlotWidget extends ControlWidget {
    private final SocialManager manager;

    public AdSlotWidget(SplashScene scene, int type, int subType,
            TargetQuery targetQuery) {
        super(scene, type, subType, targetQuery);
        manager = scene.getContext().getSocialManager();
    }

    @Override
    protected void onLayout(int type, int phase) {
        // Other phases do nothing here; the manager is fetched once in the constructor.
        if (phase == 2) {
            manager.getSource(0).onRefresh();
        }
    }
}
